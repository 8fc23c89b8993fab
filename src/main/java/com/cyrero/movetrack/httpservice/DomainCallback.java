/*
 * ApiClient.initDomain posts it through a main-looper Handler, so it never runs inside initDomain.
 */
package com.cyrero.movetrack.httpservice;

/**
 * Called on the main thread once ApiClient has chosen the server for an account.
 */
public interface DomainCallback {
    void onDomainReady();
}
