/*
 * Registration data; the five-argument constructor also fills phone, sets client_id to 1 and takes
 * the language from LanguageUtils.getDefaultLanguage().
 */
package com.cyrero.movetrack.httpservice.requestBody;

import com.cyrero.movetrack.httpservice.LanguageUtils;

public class RegisterRequestBody {
    String username;
    String password;
    String email;
    String phone;
    String vcode;
    int client_id;
    String language;

    public RegisterRequestBody(String username, String password, String email, String phone, String vcode) {
        this.username = username;
        this.password = password;
        this.email = email;
        this.phone = phone;
        this.vcode = vcode;
        this.client_id = 1;
        this.language = LanguageUtils.getDefaultLanguage();
    }

    /**
     * This constructor leaves phone and language null and client_id 0.
     */
    public RegisterRequestBody(String username, String password, String email, String vcode) {
        this.username = username;
        this.password = password;
        this.email = email;
        this.vcode = vcode;
    }

    /**
     * Prints every field, with the password always shown as <redacted> instead of its value.
     */
    @Override
    public String toString() {
        return "RegisterRequestBody{" +
                "username='" + username + '\'' +
                ", password='" + "<redacted>" + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", vcode='" + vcode + '\'' +
                ", client_id='" + client_id + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
