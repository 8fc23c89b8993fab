/*
 * One public id field, set by the constructor and writable directly.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class DeleteFeedbackRequestBody {
    public String id;

    public DeleteFeedbackRequestBody(String id) {
        this.id = id;
    }
}
