/*
 * Reply to a password send, with an access token and a long expiry.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class SendPasswordResponse extends BaseResponse {
    public String access_token;
    public long expired;
}
