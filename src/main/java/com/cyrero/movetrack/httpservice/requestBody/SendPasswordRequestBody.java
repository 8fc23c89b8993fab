/*
 * Holds either an email route or a phone-and-code route, each with the account, client_id 1 and
 * the default language from LanguageUtils.
 */
package com.cyrero.movetrack.httpservice.requestBody;

import com.cyrero.movetrack.httpservice.LanguageUtils;

public class SendPasswordRequestBody {
    //account
    String username;
    String email;
    String phone;
    String vcode;
    int client_id;
    String language;

    /**
     * The email route sets phone and vcode to empty strings rather than leaving them null.
     */
    public SendPasswordRequestBody(String account, String email) {
        this.username = account;
        this.email = email;
        this.phone = "";
        this.vcode = "";
        this.client_id = 1;
        this.language = LanguageUtils.getDefaultLanguage();
    }

    /**
     * The phone route sets email to an empty string rather than leaving it null.
     */
    public SendPasswordRequestBody(String account, String phone, String code) {
        this.username = account;
        this.phone = phone;
        this.vcode = code;
        this.email = "";
        this.client_id = 1;
        this.language = LanguageUtils.getDefaultLanguage();
    }

}
