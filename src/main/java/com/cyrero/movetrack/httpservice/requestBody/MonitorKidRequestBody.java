/*
 * Holds one kid_id, taken from the constructor's first argument.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class MonitorKidRequestBody {
    String kid_id;

    public MonitorKidRequestBody(String kid_id, String imei) {
        this.kid_id = kid_id;
    }
}
