/*
 * Reply model for nearby dangers: each Danger carries a name, image and web addresses, and a
 * Location of lat and lng. Fields are package-private, filled by deserialization by name and read
 * through getters.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

/**
 * Dangers reported near a point by /lbs/nearby.
 */
public class DangersResponse extends BaseResponse {
    public List<Danger> dangers;

    public static class Danger {
        String name, imageURL, webURL;
        Location location;

        public String getName() {
            return name;
        }

        public Location getLocation() {
            return location;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getWebURL() {
            return webURL;
        }
    }

    public static class Location {
        double lat, lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
