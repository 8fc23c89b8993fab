/*
 * Wraps the watch upgrade HTTP calls for the current kid and stores the per-kid auto-check setting
 * in a content provider. Each request method caches the parsed response in a field and then calls
 * the caller's DataRefreshable.onSuccess, so callers read the result through getVersionResponse or
 * getUpgradeStatusResponse inside that callback. Error codes and onFinished both call onFailure.
 * The auto-check setting is a provider row keyed by key and kid_id, and reads default to true.
 * checkAndPromptUpgrade lets other screens offer an upgrade that opens UpdateActivity.
 */
package com.cyrero.movetrack.ui.update;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.WatchUpgradeRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetUpgradeStatusResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetVersionResponse;
import com.cyrero.movetrack.ui.dialog.InfoDialog;

import retrofit.client.Response;

public class WatchUpdateManager {
    /**
     * The application context, so BaseCallback does not hold a screen context.
     */
    private Context context;
    private static WatchUpdateManager instance;
    /**
     * These caches are shared by every caller of the singleton, and each successful request
     * overwrites the matching one.
     */
    private GetVersionResponse versionResponse = null;
    private GetUpgradeStatusResponse upgradeStatusResponse = null;
    private static String autoCheckKey = "autoCheckVersion";

    /**
     * Creates the single instance on first use; later calls return the same object and its caches.
     */
    public static WatchUpdateManager getInstance() {
        if (instance == null) {
            instance = new WatchUpdateManager();
        }
        return instance;
    }

    /**
     * An instance made directly with this constructor has its own caches, separate from the one
     * returned by getInstance.
     */
    public WatchUpdateManager() {
        context = KidsWatchApp.getInstance().getApplicationContext();
    }


     public void requestUpgradeStatus(String requestTag, final DataRefreshable callback) {
         ApiClient.getApi().getUpgradeStatus(KidDataManager.getInstance().getCurrentKidId(), new BaseCallback<GetUpgradeStatusResponse>(context, requestTag) {

             @Override
             public void onDataReceived(GetUpgradeStatusResponse getUpgradeStatusResponse) {
                 // status is stored as sent; callers parse it as an integer percentage.
                 upgradeStatusResponse = getUpgradeStatusResponse;
                 // status is null or an integer (String type) with the upgrade percentage
                 if (callback != null) {
                     callback.onSuccess();
                 }
             }

             @Override
             public void handleErrorCode(int errorCode, Response response) {
                 // The base class handles the error code before the caller is told about the
                 // failure.
                 super.handleErrorCode(errorCode, response);
                 if (callback != null) {
                     callback.onFailure();
                 }
             }

             // onFailure is called on an error code and again from onFinished. Its return value
             // is ignored here.
             @Override
             public void onFinished() {
                 if (callback != null) {
                     callback.onFailure();
                 }
             }
         });
     }

    /**
     * Returns null until a version request for the current kid has succeeded.
     */
    public GetVersionResponse getVersionResponse() {
        return versionResponse;
    }


    /**
     * Request version info to see if there is a new Version for upgrade
     *
     */
    public void requestVersionInfo(String requestTag, final DataRefreshable callback) {
        // The kid id is captured when the request is made, so a reply that arrives after the user
        // switches kids can be recognised.
        final String kidId = KidDataManager.getInstance().getCurrentKidId();

        ApiClient.getApi().getWatchVersionInfo(KidDataManager.getInstance().getCurrentKidId(), new BaseCallback<GetVersionResponse>(context, requestTag) {
            @Override
            public void onDataReceived(GetVersionResponse getVersionResponse) {
                // For example, with a request made for kid A and kid B now selected, the reply is
                // dropped: the cache is kept and no callback runs.
                if (!(kidId.equals(KidDataManager.getInstance().getCurrentKidId()))){
                    return;
                }
                versionResponse = getVersionResponse;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                // Error and finish callbacks for a previously selected kid are dropped in the same
                // way.
                if (!(kidId.equals(KidDataManager.getInstance().getCurrentKidId()))){
                    return;
                }
                super.handleErrorCode(errorCode, response);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFinished() {
                if (!(kidId.equals(KidDataManager.getInstance().getCurrentKidId()))){
                    return;
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Asks the server to upgrade the current kid's watch.
     */
    public void upgradeWatch(final boolean forceUpgrade, String requestTag, final DataRefreshable callback) {
        // Carries the current kid id and the force flag as the body's stop flag: a forced request
        // stops a running upgrade. The token is not part of the body.
        WatchUpgradeRequestBody requestBody = new WatchUpgradeRequestBody(KidDataManager.getInstance().getCurrentKidId(),
                forceUpgrade,
                KidsWatchApp.getInstance().getAccessToken());
        ApiClient.getApi().upgradeWatch(requestBody, new BaseCallback<BaseResponse>(context, requestTag) {
            @Override
            public void onDataReceived(BaseResponse response) {
                // Only logs and forwards the result; the upgrade response body is not cached.
                Logger.d("WatchUpdateManager", "upgradeWatch DoAfterSuccess");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                super.handleErrorCode(errorCode, response);
                Logger.error("WatchUpdateManager", "upgradeWatch handleErrorResponseMessage");
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public GetUpgradeStatusResponse getUpgradeStatusResponse() {
        return upgradeStatusResponse;
    }



    /**
     * Returns true when no cursor, no row or an exception comes back. A stored value other than
     * "true" (ignoring case) reads as false, because Boolean.parseBoolean is used.
     */
    public static boolean isAutoCheckEnabled(String childId) {
        Uri uri = InfoProviderContract.LocalSettingsColumns.buildKeyUri(childId, autoCheckKey);
        ContentResolver resolver = KidsWatchApp.getInstance().getContentResolver();
        Cursor cursor;
        boolean autoCheckEnabled = true;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return autoCheckEnabled;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int valueIdx = cursor.getColumnIndexOrThrow("value");
                String value = cursor.getString(valueIdx);
                autoCheckEnabled = Boolean.parseBoolean(value);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return autoCheckEnabled;
    }

    /**
     * Upserts the setting by first checking whether a row exists for this kid and key. If that
     * lookup throws, idFound stays false and an insert is attempted.
     */
    public static void setAutoCheckEnabled(boolean value, String childId) {
        Uri uri = InfoProviderContract.LocalSettingsColumns.CONTENT_URI;
        ContentResolver resolver = KidsWatchApp.getInstance().getContentResolver();
        Cursor cursor;
        boolean idFound = false;
        try {
            cursor = resolver.query(InfoProviderContract.LocalSettingsColumns.buildKeyUri(childId, autoCheckKey),
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    idFound = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (idFound) {
            ContentValues updateValues = new ContentValues(1);
            // The value is stored as "true" or "false", which isAutoCheckEnabled parses back.
            updateValues.put("value", String.valueOf(value));
            try {
                resolver.update(uri,
                        updateValues,
                        "key=? AND kid_id=?",
                        new String[]{autoCheckKey, childId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContentValues values = new ContentValues(3);
            values.put("key", autoCheckKey);
            values.put("kid_id", childId);
            values.put("value", String.valueOf(value));
            try {
                resolver.insert(uri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by other screens. The confirm dialog appears only when auto-check is on, a new version
     * exists, the user is logged in and no upgrade is running. Choosing selection 0 opens
     * UpdateActivity with StartDownload set to true, using the given context for both the dialog
     * and the activity.
     */
    public void checkAndPromptUpgrade(String className, final Context context) {
        WatchUpdateManager.getInstance().requestVersionInfo(className, new DataRefreshable() {
            @Override
            public void onSuccess() {
                GetVersionResponse response = WatchUpdateManager.this.getVersionResponse();
                if (WatchUpdateManager.isAutoCheckEnabled(KidDataManager.getInstance().getCurrentKidId()) && response.new_version != null
                        && CommonUtil.ensureLoggedIn(context)) {
                    if(response.status == null || response.status.isEmpty()) {
                        InfoDialog.getInstance(context).showConfirm(context.getString(R.string.update_found_caption),
                                context.getString(R.string.Ok), new InfoDialog.InfoCallback() {
                            @Override
                            public void onResult(int selection) {
                                if (selection == 0) {
                                    Intent intent = new Intent(context, UpdateActivity.class);
                                    intent.putExtra("StartDownload", true);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public boolean onFailure() {
                // A failed version request here shows nothing.
                return false;
            }
        });
    }
}
