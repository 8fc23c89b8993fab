/*
 * Reply to an add-kid request, holding the error fields from BaseResponse plus a kid_id read
 * through getKidId.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class AddKidResponse extends BaseResponse {
    String kid_id;
    public String getKidId() {
        return kid_id;
    }
}
