package com.cyrero.movetrack.httpservice.requestBody;

public class CheckIMEIRequestBody {

    String imei;
    boolean no_vcode;

    /**
     * Body for checking an IMEI; imei holds the value passed in.
     */
    public CheckIMEIRequestBody(String imei, boolean no_vcode) {
        this.imei = imei;
    }
}
