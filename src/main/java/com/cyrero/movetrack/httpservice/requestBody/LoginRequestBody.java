/*
 * Login credentials with an optional account type and source; only the four-argument constructor
 * sets client_id to 1, and the others leave it 0, with any unset strings left null.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class LoginRequestBody {
    final String username;
    final String password;
    String account_type;
    String source;
    int client_id;


    public LoginRequestBody(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public LoginRequestBody(String username, String password, String accountType) {
        this.username = username;
        this.password = password;
        this.account_type = accountType;
    }


    public LoginRequestBody(String username, String password, String accountType, String source) {
        this.username = username;
        this.password = password;
        this.account_type = accountType;
        this.source = source;
        this.client_id = 1;
    }

}
