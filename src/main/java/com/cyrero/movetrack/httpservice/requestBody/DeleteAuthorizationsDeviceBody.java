/*
 * Wraps a list of device strings; the list reference is stored as given, without copying.
 */
package com.cyrero.movetrack.httpservice.requestBody;

import java.util.List;

public class DeleteAuthorizationsDeviceBody {
    private List<String> devices;
    public DeleteAuthorizationsDeviceBody(List<String> devices) {
        this.devices = devices;
    }
}
