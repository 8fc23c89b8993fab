/*
 * Private kid_id and user_id pair, set once by the constructor with no setters.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class TransferAdminRequestBody {
    private String kid_id;
    private String user_id;

    public TransferAdminRequestBody(String kidId, String userId,String confirmPassword) {
        this.kid_id = kidId;
        this.user_id = userId;
    }
}
