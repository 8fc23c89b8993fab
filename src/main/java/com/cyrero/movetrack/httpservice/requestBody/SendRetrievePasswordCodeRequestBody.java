/*
 * Email and account, with the account stored in the username field.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class SendRetrievePasswordCodeRequestBody {
    //account
    String username;
    String email;

    public SendRetrievePasswordCodeRequestBody(String email, String account) {
        this.email = email;
        this.username = account;
    }

}
