/*
 * One kid entry in a list reply. Apart from the location coordinates, every field has a default.
 * Each string starts as "" and each number as 0, so code that reads a partly filled entry gets
 * empty values rather than null. location has no default and stays null until set.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

public class kidItem {
    public String kid_id = "";
    public String profile = "";
    public String profile_url = "";
    public String nickname = "";
    public String watch_number = "";
    public String watch_imei = "";
    public String phone = "";
    public String relationship = "";
    public int age = 0;
    public String gender = "";
    public int height = 0, weight = 0;
    public String location_icon = "";
    /**
     * The only field without a default, so it can be null even when all the others are filled.
     */
    public List<Double> location;
    public String location_desc = "";
    public long birthday = 0L;
    public String admin = "";
    public String local_profile = "";
    public String last_update_time = "";
    public long time = 0;
    public int loc_type = 0;
    public int radius = 0;

    /**
     * Lists every field in declaration order with no null checks. A missing location prints as
     * "location=null", and strings are wrapped in single quotes, for example "kid_id='5'".
     */
    @Override
    public String toString() {
        return "kidItem{" +
                "kid_id='" + kid_id + '\'' +
                ", profile='" + profile + '\'' +
                ", profile_url='" + profile_url + '\'' +
                ", nickname='" + nickname + '\'' +
                ", watch_number='" + watch_number + '\'' +
                ", watch_imei='" + watch_imei + '\'' +
                ", phone='" + phone + '\'' +
                ", relationship='" + relationship + '\'' +
                ", age=" + age +
                ", gender='" + gender + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", location_icon='" + location_icon + '\'' +
                ", location=" + location +
                ", location_desc='" + location_desc + '\'' +
                ", birthday=" + birthday +
                ", admin='" + admin + '\'' +
                ", local_profile='" + local_profile + '\'' +
                ", last_update_time='" + last_update_time + '\'' +
                ", time=" + time +
                ", loc_type=" + loc_type +
                ", radius=" + radius +
                '}';
    }
}
