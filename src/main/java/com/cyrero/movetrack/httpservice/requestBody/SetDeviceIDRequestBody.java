/*
 * Sends a device id with type fixed to "android"; the isexit argument becomes the remove flag.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class SetDeviceIDRequestBody {
    String device_id;
    String type = "android";
    boolean remove = false;

    public SetDeviceIDRequestBody(String deviceId, String account,boolean isexit) {
        this.device_id = deviceId;
        this.remove = isexit;
    }

}
