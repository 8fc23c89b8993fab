/*
 * Sends the device language to the server with setUserLanguage, skipping the call when there is no
 * session. The result is only logged, with no retry.
 */
package com.cyrero.movetrack.httpservice;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.requestBody.SetUserLanguageRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The language the server writes mails, messages and notifications in.
 */
public class LanguageUtils {
    /**
     * Whatever CommonUtil.getLanguage returns is sent unchanged.
     */
    public static String getDefaultLanguage() {
        return CommonUtil.getLanguage();
    }

    /**
     * Sends the phone's language to the server when logged in.
     */
    public static void syncUserLanguage() {
        if (!CommonUtil.isLoggedIn(KidsWatchApp.getInstance())) {
            return;
        }
        // The second body field is null, so only the language is set. The success log re-reads the
        // language and may show a later value if it changed meanwhile.
        ApiClient.getApi().setUserLanguage(new SetUserLanguageRequestBody(getDefaultLanguage(), null), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                Logger.info("LanguageUtils", "language synced: " + getDefaultLanguage());
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.warn("LanguageUtils", "language sync failed: " + error.getMessage());
            }
        });
    }
}
