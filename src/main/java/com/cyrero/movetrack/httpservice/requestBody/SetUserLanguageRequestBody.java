/*
 * A public lang field, taken from the constructor's locale argument.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class SetUserLanguageRequestBody {
    public String lang;

    public SetUserLanguageRequestBody(String locale, String currentWiFiname) {
        this.lang = locale;
    }
}
