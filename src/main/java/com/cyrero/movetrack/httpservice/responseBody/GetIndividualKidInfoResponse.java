/*
 * Details for one kid as public fields. Unlike kidItem, no field has a default, so missing values
 * stay null for objects and 0 for numbers. location is a list of Double values.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

public class GetIndividualKidInfoResponse extends BaseResponse {
    public String kid_id;
    public String profile;
    public String profile_url;
    public String nickname;
    public String watch_number;
    public String watch_imei;
    public String phone;
    public String relationship;
    public String gender;
    public int height, weight;
    public String location_icon;
    public List<Double> location;
    public long birthday;
    public String admin;
    public String location_desc;
}
