/*
 * Retrofit 1 method annotation whose RestMethod meta-annotation marks DELETE as body-carrying, so
 * interface methods can send a @Body.
 */
package com.cyrero.movetrack.httpservice.retrofit;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * An HTTP DELETE that carries a body; Retrofit's own DELETE has none.
 */
@Documented
@Target(METHOD)
@Retention(RUNTIME)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DELETE {
    /**
     * The relative request path, as in Retrofit's own method annotations.
     */
    String value();
}
