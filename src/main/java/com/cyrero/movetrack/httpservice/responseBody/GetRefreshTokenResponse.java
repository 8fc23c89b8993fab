/*
 * Reply to a token refresh, holding the new access token and its expiry as package-private strings
 * with getters.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class GetRefreshTokenResponse extends BaseResponse {
    String access_token, expire;

    public String getAccess_token() {
        return access_token;
    }

    public String getExpire() {
        return expire;
    }
}
