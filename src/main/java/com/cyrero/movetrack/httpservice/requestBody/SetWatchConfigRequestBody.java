package com.cyrero.movetrack.httpservice.requestBody;

public class SetWatchConfigRequestBody {
    String kid_id;
    public int liveMode;
    WatchConfigInfo.WatchConfig config;

    /**
     * liveMode is not set here and stays 0 until assigned.
     */
    public SetWatchConfigRequestBody(String kid_id, WatchConfigInfo.WatchConfig config, String imei) {
        this.kid_id = kid_id;
        this.config = config;
    }
}
