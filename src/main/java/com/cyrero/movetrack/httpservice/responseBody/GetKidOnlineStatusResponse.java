/*
 * Reply telling whether the kid with the given id is online.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class GetKidOnlineStatusResponse extends BaseResponse {
    public String kid_id;
    public boolean online;
}
