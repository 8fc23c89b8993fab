/*
 * Carries a single final inform_id, fixed at construction and readable as a public field.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class DeleteInformationRequestBody {

    public final String inform_id;

    public DeleteInformationRequestBody(String inform_id, String inform_type) {
        this.inform_id = inform_id;
    }
}
