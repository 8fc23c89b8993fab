package com.cyrero.movetrack.httpservice.requestBody;

public class CheckIMEIRequestBody {

    String imei;
    boolean no_vcode;

    /**
     * Body for checking an IMEI; imei and no_vcode hold the values passed in.
     */
    public CheckIMEIRequestBody(String imei, boolean no_vcode) {
        this.imei = imei;
        this.no_vcode = no_vcode;
    }
}
