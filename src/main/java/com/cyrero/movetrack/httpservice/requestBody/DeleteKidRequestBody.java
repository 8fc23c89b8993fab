/*
 * Holds one kid_id, taken from the constructor's first argument.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class DeleteKidRequestBody {
    String kid_id;

    public DeleteKidRequestBody(String kid_id, String imei) {
        this.kid_id = kid_id;
    }
}
