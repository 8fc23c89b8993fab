/*
 * Kid id and contact list, both final; the list is stored by reference, so changes a caller later
 * makes to that list still show in this body.
 */
package com.cyrero.movetrack.httpservice.requestBody;

import com.cyrero.movetrack.httpservice.responseBody.GetContactListResponse;

import java.util.ArrayList;

public class UpdateContactsRequestBody {

    private final String kid_id;
    private final ArrayList<GetContactListResponse.ContactListItem> contacts;

    public UpdateContactsRequestBody(String kidId, ArrayList<GetContactListResponse.ContactListItem> contactItems,String imei) {
        this.kid_id = kidId;
        this.contacts = contactItems;
    }
}
