/*
 * Plain data holder for one family contact row, filled either by copying another instance or from
 * a contact-list response item; Lombok generates a getter and setter for every field.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import com.cyrero.movetrack.httpservice.responseBody.GetContactListResponse;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FamilyNumber {
    private String relationship = "";
    private String username = "";
    private String phone = "";
    private String userId = "";
    private String profile = "";
    private String profileUrl = "";
    /**
     * Defaults to 2, and the response constructor never sets it, so every contact built from a
     * response starts as type 2.
     */
    private int type = 2;

    /**
     * Restores type 2 and blanks the name, phone, user id and relationship; profile and profileUrl
     * keep their values.
     */
    public void reset() {
        type = 2;
        relationship = "";
        phone = "";
        username = "";
        userId = "";
        relationship = "";
    }

    public FamilyNumber() {
    }

    public FamilyNumber(FamilyNumber copy) {
        this.username = copy.getUsername();
        this.userId = copy.getUserId();
        this.phone = copy.getPhone();
        this.type = copy.getType();
        this.relationship = copy.getRelationship();
        this.profile = copy.getProfile();
        this.profileUrl = copy.getProfileUrl();
    }

    public FamilyNumber(GetContactListResponse.ContactListItem contactListItem) {
        this.username = contactListItem.username;
        this.userId = contactListItem.user_id;
        this.phone = contactListItem.phone;
        this.profile = contactListItem.profile;
        this.profileUrl = contactListItem.profile_url;
        this.relationship = contactListItem.relationship;
    }
}
