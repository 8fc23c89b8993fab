/*
 * Email, an optional account username, client_id 1 and the language from LanguageUtils; both
 * constructors set these the same way except for username.
 */
package com.cyrero.movetrack.httpservice.requestBody;

import com.cyrero.movetrack.httpservice.LanguageUtils;

public class SendEmailValidCodeRequestBody {
    //account
    String username;
    String email;
    int client_id;
    String language;

    /**
     * username stays null with this constructor.
     */
    public SendEmailValidCodeRequestBody(String email) {
        this.email = email;
        this.client_id = 1;
        this.language = LanguageUtils.getDefaultLanguage();
    }

    public SendEmailValidCodeRequestBody(String email, String account) {
        this.email = email;
        this.username = account;
        this.client_id = 1;
        this.language = LanguageUtils.getDefaultLanguage();
    }

}
