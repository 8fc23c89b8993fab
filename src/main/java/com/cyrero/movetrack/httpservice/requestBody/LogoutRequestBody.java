/*
 * Holds the user id from the constructor's first argument in user_id.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class LogoutRequestBody {
    String user_id;

    public LogoutRequestBody(String userId, String deviceId) {
        this.user_id = userId;
    }
}
