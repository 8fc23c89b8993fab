/*
 * Kid id, phone, relationship and profile for one contact, copied by the constructor into
 * package-private fields without checks.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class SetContactRequestBody {
    String kid_id;
    String phone;
    String relationship;
    String profile;

    public SetContactRequestBody(String kid_id, String phone, String relationship, String nickname, String profile) {
        this.kid_id = kid_id;
        this.phone = phone;
        this.relationship = relationship;
        this.profile = profile;
    }
}
