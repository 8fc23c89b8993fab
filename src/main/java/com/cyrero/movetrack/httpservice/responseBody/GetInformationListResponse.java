/*
 * Reply for one page of information items. The first and last item ids of the page start as empty
 * strings, while the item list starts null until filled. Entries use a static nested class, so
 * they can be created without an outer reply.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.ArrayList;

public class GetInformationListResponse extends BaseResponse {
    public String page_first_id = "";
    public String page_last_id = "";

    public static class InformationResponseItem
    {
        public String inform_id;    //information_id
        public String kid;
        public String type;
        public String text, title;
        public long time;
        public boolean unread;
    }

    public ArrayList<InformationResponseItem> informs = null;
}
