/*
 * Kid id and watch config set by the constructor; the public liveMode stays 0 unless a caller
 * assigns it directly.
 */
package com.cyrero.movetrack.httpservice.requestBody;

import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;

public class SetWatchConfigRequestBody {
    String kid_id;
    public int liveMode;
    WatchConfig config;

    public SetWatchConfigRequestBody(String kid_id, WatchConfig config, String imei) {
        this.kid_id = kid_id;
        this.config = config;
    }
}
