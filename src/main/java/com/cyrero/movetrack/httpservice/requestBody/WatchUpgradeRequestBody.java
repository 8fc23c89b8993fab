/*
 * Request payload pairing a kid ID with a stop flag; the constructor stores only those two.
 */
package com.cyrero.movetrack.httpservice.requestBody;

public class WatchUpgradeRequestBody {
    String kid_id;
    boolean stop;

    public WatchUpgradeRequestBody(String kid_id, boolean stop, String watch_imei) {
        this.kid_id = kid_id;
        this.stop = stop;
    }
}
