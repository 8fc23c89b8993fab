/*
 * Kid id and one disabled flag, both private and set only by the constructor.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class SetFenceStatusBody {

    private String  kid_id;
    private boolean disabled;

    public SetFenceStatusBody(String kid_id, String imei, boolean disabled) {
        this.kid_id = kid_id;
        this.disabled = disabled;
    }
}
