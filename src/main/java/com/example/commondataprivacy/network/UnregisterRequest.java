/*
 * Carries the JSON body of the unregister call. Gson writes the private fields by their names, and
 * a field never set stays null and is left out by the default Gson that ApiClient uses.
 */
package com.example.commondataprivacy.network;

/**
 * action is "confirm" to delete the account with the emailed code, or "cancel" to withdraw a
 * pending deletion.
 */
public class UnregisterRequest {
    private String accessToken;
    private String verifyCode;
    private String action;
    private String email;
    /**
     * Set from VerifyResponse.getSid, so the server knows which pending deletion is meant.
     */
    private String sid;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
