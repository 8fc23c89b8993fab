/*
 * Static error-handling entry points for Retrofit calls: one overload takes the RetrofitError and
 * one takes nothing.
 */
package com.cyrero.movetrack.httpservice;

import retrofit.RetrofitError;

public class HttpErrorHandler {
    public static void handleError(RetrofitError retrofitError) {
    }

    public static void handleError(){
    }
}
