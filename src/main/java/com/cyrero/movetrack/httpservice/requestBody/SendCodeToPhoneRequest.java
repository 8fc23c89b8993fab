/*
 * Phone and username for a phone verification code request.
 */
package com.cyrero.movetrack.httpservice.requestBody;

/**
 * 发送手机验证码
 */

public class SendCodeToPhoneRequest {
    private String phone;
    private String username;

    /**
     * With one argument, the account goes into phone and username stays null.
     */
    public SendCodeToPhoneRequest(String account) {
        this.phone = account;
    }

    public SendCodeToPhoneRequest(String phone, String account) {
        this.phone = phone;
        this.username = account;
    }

    public SendCodeToPhoneRequest(String phone, String account, String code) {
        this.phone = phone;
        this.username = account;
    }

}
