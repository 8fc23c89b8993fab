/*
 * Reply to registration or login, holding the user id, access token, account expiry time and a
 * reset-password flag. All four are package-private and read only through getters.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class RegisterOrLoginResponse extends BaseResponse {
    String user_id;
    boolean reset_password;
    String access_token;
    long account_expired_time;

    public String getAccess_token() {
        return access_token;
    }

    public long getAccount_expired_time() {
        return account_expired_time;
    }

    public boolean getResetPassword() {
        return reset_password;
    }

    public String getUserId() {
        return user_id;
    }
}
