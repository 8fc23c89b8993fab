package com.cyrero.movetrack.httpservice.requestBody;

public class ChangePasswordRequestBody {
    String old_password;
    String new_password;
    String access_token;

    /**
     * The third argument is the token the change is made with: the session's, or the one a phone
     * reset returned.
     */
    public ChangePasswordRequestBody(String oldPassword, String newPassword, String accessToken) {
        this.old_password = oldPassword;
        this.new_password = newPassword;
        this.access_token = accessToken;
    }
}
