/*
 * Lets callers of ApiClient receive the outcome of a request, with one of the two methods called
 * for each request.
 */
package com.example.commondataprivacy.network;

import retrofit2.Response;

public interface ResponseCallback<T> {
    /** Any HTTP answer; the body is null when the status is not 2xx. */
    void handleResponse(Response<T> response);

    /** No answer: network or conversion failure. */
    void handleError(Throwable t);
}
