/*
 * Holds the phone number and password given to the constructor in package-private fields.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class ChangePhoneRequestBody {
    String phone;
    String password;

    public ChangePhoneRequestBody(String phone, String password, String vcode) {
        this.phone = phone;
        this.password = password;
    }
}
