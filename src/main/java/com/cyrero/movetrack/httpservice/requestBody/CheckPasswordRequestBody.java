/*
 * Sends a single password field, taken from the oldpassword argument.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class CheckPasswordRequestBody {
    String password;

    public CheckPasswordRequestBody(String oldpassword, String newpassword) {
        this.password = oldpassword;
    }
}
