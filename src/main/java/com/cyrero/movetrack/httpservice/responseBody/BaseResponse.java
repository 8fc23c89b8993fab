/*
 * Common base for the replies, holding an error id, message and field name, with read-only getters
 * for subclasses and callers.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class BaseResponse {
    int error_id;
    String error_msg;
    String error_field;

    public String getErrorField() {
        return error_field;
    }

    /**
     * Elsewhere in this package an id of 0 is taken as success.
     */
    public int getErrorId() {
        return error_id;
    }

    public String getErrorMsg() {
        return error_msg;
    }
}
