/*
 * Carries one authorized flag, set by the constructor, with no setter.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class ChangeDeviceStateBody {

    private boolean authorized;

    public ChangeDeviceStateBody(boolean authorized) {
        this.authorized = authorized;
    }
}
