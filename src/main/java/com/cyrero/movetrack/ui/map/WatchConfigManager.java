/*
 * Keeps one shared copy of the current kid's watch config for the app and keeps it in sync with
 * the server. Three paths load the config: fetchWatchConfig, loadWatchConfig, and the reload
 * inside startLiveTracking. Each one replaces the held config, copies features and languages onto
 * it, marks it valid and fills in any missing time arrays. pushWatchConfig and startLiveTracking
 * send the held object and report failure without a request unless it is marked valid, so a
 * successful load must come first. The sleep getters read the held config and fall back to
 * defaults where a time is not set.
 */
package com.cyrero.movetrack.ui.map;

import android.content.Context;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.common.utils.TimeUtils;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.SetWatchConfigRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo.WatchConfig;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetWatchConfigResponse;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchConfigManager {

    /**
     * Created on first use by the synchronized getInstance.
     */
    public static WatchConfigManager instance;
    /**
     * Set only by a successful fetchWatchConfig.
     */
    private boolean configLoaded;
    /**
     * Replaced whole on each successful load, so a reference taken earlier from getConfig keeps
     * the older object.
     */
    private WatchConfig config = new WatchConfig(5,"normal",false, new ArrayList<>(2),false,new ArrayList<>(),false);

    public interface WatchConfigListener {
        void onConfigLoaded(WatchConfig config);

        boolean onConfigError();

    }

    /**
     * do nothing, can't create instance except by calling getInstance()
     */
    private WatchConfigManager() {
    }

    public static synchronized WatchConfigManager getInstance() {
        if (null == instance)
            instance = new WatchConfigManager();
        return instance;
    }

    /** Gives a null sleep or mute time array an empty list. */
    private void checkTimeArrays() {
        config.ensureSleepTimeArray();
        config.ensureMuteTimeArray();
    }

    public WatchConfig getConfig() {
        return config;
    }

    /** True if sleep mode is on or the sleep window is not set. */
    public boolean isSleepActive() {
        if (config.getSleep()) return true;

        // With sleep off, the result is true when either time is 0 and false only when both are
        // nonzero.
        return (config.getSleepStartTime() == 0 || config.getSleepEndTime() == 0);
    }

    public void fetchWatchConfig() {
        String child = KidDataManager.getInstance().getCurrentKidId();
        String token = KidsWatchApp.getInstance().getAccessToken();
        // Sends no request when there is no kid id (null or empty), no access token, or no base
        // context.
        if (null == child || child.isEmpty() ||
                null == token || null == KidsWatchApp.getInstance().getBaseContext()) return;

        ApiClient.getApi().getWatchConfig(KidDataManager.getInstance().getCurrentKidId(),
                new BaseCallback<GetWatchConfigResponse>(KidsWatchApp.getInstance().getBaseContext(), WatchConfigManager.class.getSimpleName()) {

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }

            @Override
            public void onDataReceived(GetWatchConfigResponse response) {
                // Fills in the new object (features, languages, valid flag, time arrays) before
                // configLoaded is set and the bus event is posted.
                config = response.getConfig();
                config.setFeatures( response.features );
                config.setLanguages(response.languages);
                config.setValid(true);
                checkTimeArrays();
                configLoaded = true;
                Logger.d("WatchSettingManager", "getWatchConfig DoAfterSuccess" );
                // Tells subscribers on the app bus that the config is loaded.
                KidsWatchApp.getInstance().getBus().post(new MapEvent(0, "KID_CONFIG_GET_SUCCESS"));
            }

            @Override
            public void onFinished() {
            }
        });

    }

    public long getSleepStart() {
        Long start = config.getSleepStartTime();
        // Zero, or WatchConfig's -1, means no sleep window is set, so the default from
        // TimeUtils.getNinePmSeconds() is shown instead.
        if (start <= 0)
            return TimeUtils.getNinePmSeconds();
        return start;
    }

    public long getSleepEnd() {
        Long end = config.getSleepEndTime();
        // Works like getSleepStart, but falls back to TimeUtils.getSevenAmSeconds.
        if (end <= 0)
            return TimeUtils.getSevenAmSeconds();
        return end;
    }

    public boolean isSleepNow( boolean checkDay ) {
        // Goes through getInstance, which returns this same singleton.
        WatchConfig config = WatchConfigManager.getInstance().getConfig();
        if( null != config ) {
            Long start = config.getSleepStartTime();
            Long end = config.getSleepEndTime();
            // True only when checkDay is true and TimeUtils.isWithinSchedule accepts the raw
            // times; unlike the getters, it puts no defaults in place of unset times.
            if( TimeUtils.isWithinSchedule( start, end) && checkDay ) return true;
        }
        return false;
    }


    
    /**
     * The caller supplies the kid id, context and tag; this path reports through the listener and
     * neither posts a bus event nor sets configLoaded.
     */
    public void loadWatchConfig(String kidId,Context context, String tag, final WatchConfigListener listener) {
        ApiClient.getApi().getWatchConfig(kidId, new BaseCallback<GetWatchConfigResponse>(context, tag) {

            @Override
            public void onDataReceived(GetWatchConfigResponse data) {
                config = data.getConfig();
                config.setFeatures( data.features );
                config.setLanguages(data.languages);
                config.setValid(true);
                checkTimeArrays();
                if (listener != null) listener.onConfigLoaded(config);
            }

            @Override
            public void onFinished() {
                if (listener != null) listener.onConfigError();
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                // Error code 6 skips the base handler, but the listener is still told about the
                // error.
                if (errorCode != 6) super.handleErrorCode(errorCode, response);
                if (listener != null) listener.onConfigError();
            }
        });
    }

    public void pushWatchConfig(String kidId, Context context, String tag, final DataRefreshable callback) {
        // Reports failure synchronously and sends nothing while the held config is not marked
        // valid.
        if (!config.isValid()) {
            if (callback != null) callback.onFailure();
            return;
        }
        if( config.isLivetracking_on() ) {
            // Times are in epoch seconds. With start 1000, duration 300 and now 1400, 1300 < 1400,
            // so live tracking is switched off before the config is sent.
            if( config.getLivetracking_duration()+config.getLivetracking_start_time() < System.currentTimeMillis()/1000 ) {
                config.setLivetracking_on( false );
            }
        }
        // The request carries the held config object, including any change made just above.
        SetWatchConfigRequestBody body = new SetWatchConfigRequestBody(kidId, config, KidsWatchApp.getInstance().getAccessToken());
        ApiClient.getApi().setWatchConfig(body, new BaseCallback<BaseResponse>(context, tag) {

            @Override
            public void onDataReceived(BaseResponse data) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFinished() {
                if (callback != null) callback.onFailure();
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                super.handleErrorCode(errorCode, response);
                if (callback != null) callback.onFailure();
            }
        });
    }
    
    public void startLiveTracking(final Context context, final boolean livetracking_on, final int livetracking_duration, String tag, final DataRefreshable callback) {

        if (!config.isValid()) {
            if (callback != null) callback.onFailure();
            return;
        }
        // Stamps the start in epoch seconds, the same unit as the expiry check in pushWatchConfig.
        config.setLivetracking_start_time(System.currentTimeMillis()/1000);
        config.setLivetracking_on(livetracking_on);
        config.setLivetracking_duration(livetracking_duration);
        SetWatchConfigRequestBody body = new SetWatchConfigRequestBody(KidDataManager.getInstance().getCurrentKidId(), config, KidsWatchApp.getInstance().getAccessToken());
        // Only this path sets liveMode.
        body.liveMode = 1;
        ApiClient.getApi().setWatchConfig(body, new BaseCallback<BaseResponse>(context, tag) {

            @Override
            public void onDataReceived(BaseResponse data) {
                // Reload the config after a successful update
                if( callback != null ) {
                    // The reload runs only when a callback was given; with none, the held config
                    // keeps the live-tracking values set above.
                    ApiClient.getApi().getWatchConfig(KidDataManager.getInstance().getCurrentKidId(), new BaseCallback<GetWatchConfigResponse>(context, tag) {

                        @Override
                        public void onDataReceived(GetWatchConfigResponse response) {
                            config = response.getConfig();
                            config.setFeatures( response.features );
                            config.setLanguages(response.languages);
                            config.setValid(true);
                            checkTimeArrays();
                            if (callback != null) callback.onSuccess();
                        }

                        @Override
                        public void onFinished() {
                            if (callback != null) callback.onFailure();
                        }

                        @Override
                        public void handleErrorCode(int errorCode, Response response) {
                            // Uses the same rule as loadWatchConfig: code 6 skips the base
                            // handler, but failure is still reported.
                            if (errorCode != 6) super.handleErrorCode(errorCode, response);
                            if (callback != null) callback.onFailure();
                        }
                    });
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) callback.onFailure();
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                // The base handler runs for every error code here, and the callback is then told
                // that the call failed.
                super.handleErrorCode(errorCode, response);
                if (callback != null) callback.onFailure();
            }
        });

    }
    
}
