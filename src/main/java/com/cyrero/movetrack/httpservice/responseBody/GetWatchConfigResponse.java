/*
 * Reply holding a kid's watch config with supported languages and features. Both lists start
 * empty, so they are non-null unless replaced. kid_id and config are package-private, and only
 * config has a getter.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;

import java.util.ArrayList;

public class GetWatchConfigResponse extends BaseResponse {
    public ArrayList<String> languages = new ArrayList<>();
    public ArrayList<String> features = new ArrayList<>();
    String kid_id;
    WatchConfig config;

    public WatchConfig getConfig() {
        return config;
    }
}
