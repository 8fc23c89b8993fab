/*
 * Carries the JSON body of the verify call, written by Gson from the private fields. It has no
 * getters, and fields never set stay null and are left out of the body.
 */
package com.example.commondataprivacy.network;

public class VerifyRequest {
    private String accessToken;
    private String email;
    private String password;
    private String userName;
    private String thirdUserId;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }
}
