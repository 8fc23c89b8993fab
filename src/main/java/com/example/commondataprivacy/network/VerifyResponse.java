/*
 * Adds the sid returned by the verify call to the common status code.
 */
package com.example.commondataprivacy.network;

/**
 * The sid identifies the deletion that the later unregister call confirms.
 */
public class VerifyResponse extends CommonResponse {
    private String sid;

    public String getSid() {
        return sid;
    }
}
