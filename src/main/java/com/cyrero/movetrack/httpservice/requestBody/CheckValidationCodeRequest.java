/*
 * Carries phone, email and verification code for a check, plus client_id fixed at 1; none of the
 * strings is checked, so nulls pass through as given.
 */
package com.cyrero.movetrack.httpservice.requestBody;

/**
 * 校验手机/邮箱验证码 请求
 */

public class CheckValidationCodeRequest {

    private String phone;
    private String email;
    private String vcode;
    private int client_id;

    public CheckValidationCodeRequest(String phone, String email, String vcode) {
        this.phone = phone;
        this.email = email;
        this.vcode = vcode;
        this.client_id = 1;
    }
}
