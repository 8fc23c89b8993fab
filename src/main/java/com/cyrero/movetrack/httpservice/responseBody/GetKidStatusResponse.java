package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

/**
 * Reply holding a list of status entries, one per kid id. Each entry has power, sleeping, roaming,
 * location, time, radius and activity counts (step, mileage, calorie). The entry class is static,
 * so it can be built on its own.
 */
public class GetKidStatusResponse extends BaseResponse {
    public static class KidStatusItem {
        public String kid_id;
        public int power;
        public boolean sleeping;
        public int loc_type;
        public List<Double> location;
        public String location_desc;
        public long time;
        public int radius;
        public boolean roaming;
        public int step;
        public int mileage;
        public int calorie;
    }

    public List<KidStatusItem> status;
}
