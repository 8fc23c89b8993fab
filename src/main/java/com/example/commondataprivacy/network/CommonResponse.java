/*
 * Holds the status code that Gson reads from every account answer; a missing code stays 0.
 */
package com.example.commondataprivacy.network;

/**
 * code 0 means the request was accepted.
 */
public class CommonResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
