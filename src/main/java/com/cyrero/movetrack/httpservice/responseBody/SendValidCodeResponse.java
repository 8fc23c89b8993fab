/*
 * Reply to a code send, holding only a package-private long expire.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class SendValidCodeResponse extends BaseResponse {
    long expire;
}
