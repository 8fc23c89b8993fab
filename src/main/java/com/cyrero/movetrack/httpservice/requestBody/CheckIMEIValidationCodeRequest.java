/*
 * Carries an IMEI and its verification code for checking, with client_id always set to 1 by the
 * constructor.
 */
package com.cyrero.movetrack.httpservice.requestBody;

/**
 * 校验IMEI/IMEI验证码 请求
 */

public class CheckIMEIValidationCodeRequest {

    private String imei;
    private String vcode;
    int client_id;

    public CheckIMEIValidationCodeRequest(String imei, String vcode) {
        this.imei = imei;
        this.vcode = vcode;
        this.client_id = 1;
    }
}
