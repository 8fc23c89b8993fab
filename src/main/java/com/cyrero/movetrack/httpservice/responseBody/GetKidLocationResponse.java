/*
 * Reply with a kid's location at a time, its radius and a description.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

public class GetKidLocationResponse extends BaseResponse {
    public long time;
    public List<Double> location;
    public int radius;
    public String location_desc;
}
