/*
 * Reply with a kid id and a list of timed location entries. Each entry has a location type,
 * coordinates, a radius and a description. LocationListItem is a non-static inner class, so it can
 * only be created through an enclosing reply.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

public class GetKidLocationsResponse extends BaseResponse {
    public class LocationListItem {
        public long time;
        public int loc_type;
        public List<Double> location;
        public int radius;
        public String location_desc;
    }

    public String kid_id;
    public List<GetKidLocationsResponse.LocationListItem> locations;
}
