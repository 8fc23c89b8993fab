/*
 * Reply to a coordinate lookup: latitude, longitude and the address text as public fields.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class GetAddressByLatLngResponse extends BaseResponse {
    public double lat, lng;
    public String addr;
}
