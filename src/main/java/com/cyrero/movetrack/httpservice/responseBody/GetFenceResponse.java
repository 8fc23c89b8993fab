/*
 * Reply holding a kid id and that kid's fences, using the FenceItem type from the request-body
 * package.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import com.cyrero.movetrack.httpservice.requestBody.FenceItem;

import java.util.List;

public class GetFenceResponse extends BaseResponse {
    public String kid_id;
    public List<FenceItem> fences;
}
