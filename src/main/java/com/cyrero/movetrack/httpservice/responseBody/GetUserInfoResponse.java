/*
 * Reply with the user's id, name, email and phone, each defaulting to "".
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class GetUserInfoResponse extends BaseResponse {
    public String user_id = "";
    public String username = "";
    public String email = "";
    public String phone = "";
}
