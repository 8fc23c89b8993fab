/*
 * Reply holding one information item and a time. Location and Information are non-static inner
 * classes, so creating either one needs an enclosing reply instance. An item's location data is
 * nested as a list of Double with a status and a radius.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.List;

public class GetInformationResponse extends BaseResponse {
    public class Location {
        public List<Double> location;
        public String status;
        public Double radius;
    }

    public class Information
    {
        public String inform_id;    //information_id
        public String kid;
        public String type;
        public String title;
        public String status;
        public String text;
        public Location data;
        public boolean unread;
    }

    public long time;
    public Information inform;
}
