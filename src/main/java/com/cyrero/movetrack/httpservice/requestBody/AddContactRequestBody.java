/*
 * Kid id, phone, relationship and profile for a new contact, copied by the constructor into
 * package-private fields without checks.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class AddContactRequestBody {
    String kid_id;
    String phone;
    String relationship;
    String profile;

    public AddContactRequestBody(String kid_id, String phone, String relationship, String nickname, String profile) {
        this.kid_id = kid_id;
        this.phone = phone;
        this.relationship = relationship;
        this.profile = profile;
    }
}
