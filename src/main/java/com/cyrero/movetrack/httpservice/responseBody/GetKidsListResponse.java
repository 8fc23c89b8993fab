/*
 * Reply listing kids as kidItem entries in a public field.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

public class GetKidsListResponse extends BaseResponse {
    public List<kidItem> kids;

    /**
     * Gives back the same list object as the kids field, so the two always agree.
     */
    public List<kidItem> getList() {
        return kids;
    }
}
