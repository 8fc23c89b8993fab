/*
 * Reply listing the contacts of one kid. Each entry carries a user id, profile data, username,
 * phone and relationship as public strings. The list has no default, so it is null unless filled.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import java.util.ArrayList;

public class GetContactListResponse extends BaseResponse {
    public static class ContactListItem {
        public String user_id;
        public String profile;
        public String profile_url;
        public String username;
        public String phone;
        public String relationship;
    }

    public String kid_id;
    public ArrayList<ContactListItem> contacts;
}
