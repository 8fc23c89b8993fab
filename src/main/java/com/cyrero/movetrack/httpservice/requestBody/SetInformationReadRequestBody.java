/*
 * Final inform_id and read flag, fixed at construction and readable as public fields.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class SetInformationReadRequestBody {

    public final String inform_id;
    public final boolean read;

    public SetInformationReadRequestBody(String inform_id, boolean read, String inform_type) {
        this.inform_id = inform_id;
        this.read = read;
    }
}
