package com.cyrero.movetrack.httpservice.requestBody;

public class ChangePasswordRequestBody {
    String old_password;
    String new_password;

    /**
     * old_password and new_password take the first two arguments.
     */
    public ChangePasswordRequestBody(String oldPassword, String newPassword, String confirmPassword) {
        this.old_password = oldPassword;
        this.new_password = newPassword;
    }
}
