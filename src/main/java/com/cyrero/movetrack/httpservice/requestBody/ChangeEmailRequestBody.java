/*
 * Holds email, verification code and password; the password field is filled from the newPassword
 * argument.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class ChangeEmailRequestBody {
    String email;
    String vcode;
    String password;

    public ChangeEmailRequestBody(String email, String vcode, String oldPassword, String newPassword) {
        this.email = email;
        this.vcode = vcode;
        this.password = newPassword;
    }
}
