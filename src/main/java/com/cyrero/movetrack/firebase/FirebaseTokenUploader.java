/*
 * Sends the app's push-messaging token to the server's set-device endpoint for the signed-in
 * account. uploadSavedToken reads the token stored under firebaseTokenKey and passes it to
 * uploadToken. uploadToken returns early when the token is empty or there is no account; otherwise
 * it posts the token together with the account's access token. On success it sets
 * sentTokenToServer to true and copies the token into the first device account of the app's
 * account type. Each callback path then ends in uploadEnded, which sends a local
 * registrationComplete broadcast.
 */
package com.cyrero.movetrack.firebase;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.SetDeviceIDRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;

public class FirebaseTokenUploader {
    public static void uploadSavedToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty default means no token has been saved yet, and uploadToken then stops at its
        // first check.
        String token = prefs.getString("firebaseTokenKey", "");
        uploadToken(context, token);
    }

    public static void uploadToken(Context context, final String token) {
        // Neither early return reaches uploadEnded, so no registrationComplete broadcast is sent
        // when the token is empty or no account exists.
        if (TextUtils.isEmpty(token)) {
            Logger.debug("UploadFirebaseToken", "token is empty!");
            return;
        }

        if (!KidsWatchApp.getInstance().hasAccount()) {
            Logger.debug("UploadFirebaseToken", "no Account!");
            return;
        }
        // Kept final so the anonymous callback below can write the sent flag after the request
        // finishes.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The request pairs the push token with the current account's access token.
        SetDeviceIDRequestBody setDeviceIDRequestBody = new SetDeviceIDRequestBody(token, KidsWatchApp.getInstance().getAccessToken(), false);
        ApiClient.getApi().setDeviceID(setDeviceIDRequestBody, new BaseCallback<BaseResponse>(context, FirebaseTokenUploader.class.getSimpleName()) {
            @Override
            public void onDataReceived(BaseResponse baseResponse) {
                // Only this path sets the flag to true; the error paths leave whatever value was
                // stored before.
                prefs.edit().putBoolean("sentTokenToServer", true).apply();
                Logger.debug("UploadFirebaseToken", "sendRegistrationToServer success!");

                AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

                // This check only logs, and the account lookup below runs whether or not the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    Logger.info("UploadFirebaseToken", "Permission denied");
                }

                // Only the first account of the app's type receives the token; if there are no
                // such accounts, nothing is stored.
                Account[] accounts = am.getAccountsByType(context.getString(R.string.account_type));
                if (accounts.length > 0) {
                    am.setUserData(accounts[0], "device_token", token);
                }
                uploadEnded(context);
            }

            @Override
            public void handleErrorCode(int errorCode, retrofit.client.Response response) {
                // The base class handles the error code first, and then listeners are told that
                // the upload has ended.
                super.handleErrorCode(errorCode, response);
                uploadEnded(context);
            }

            @Override
            public void onFinished() {
                Logger.debug("UploadFirebaseToken", "sendRegistrationToServer failure!");
                uploadEnded(context);
            }
        });
    }

    /**
     * Tells the login screen that the upload has ended; it reads sentTokenToServer for the outcome.
     */
    private static void uploadEnded(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registrationComplete"));
    }
}
