/*
 * Kid id plus a list of FenceItem entries, stored as given, without copying or validation.
 */
package com.cyrero.movetrack.httpservice.requestBody;

import java.util.List;

public class SetFenceRequestBody {
    private String          kid_id;
    private List<FenceItem> fences;

    public SetFenceRequestBody(String kid_id, String imei, List<FenceItem> fences) {
        this.kid_id = kid_id;
        this.fences = fences;
    }
}
