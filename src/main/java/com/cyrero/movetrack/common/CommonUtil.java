/*
 * Static helpers for an Android app: dp conversion, toasts, locale lookup, flags kept in the
 * "com.cyrero.movetrack" and "LOGIN_STATUS" preference files, the login session, the logout chain,
 * and bitmap building and scaling. saveLoginSession fills the in-memory credentials, ApiClient,
 * AccountManager, periodic sync and the users table, and then marks the user logged in. Logout
 * runs in stages: unbindDeviceAndLogout may unbind the device token on the server, logoutRemote
 * may tell the server, and logout then clears accounts, tokens, login status and kids and can open
 * an entry screen. Two static lists hold string-array resources, filled the first time they are
 * read.
 */
package com.cyrero.movetrack.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.LogoutRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetDeviceIDRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.sync.KidWatchSyncAdapter;
import com.cyrero.movetrack.ui.map.MapEvent;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.ui.checkMessage.LoginStatusManager;
import com.cyrero.movetrack.ui.loading.LoadingActivity;
import com.cyrero.movetrack.ui.user.LoginActivity;
import com.bumptech.glide.DrawableTypeRequest;
import com.facebook.login.LoginManager;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

public class CommonUtil {

    /**
     * Label strings from R.array.localized_labels, loaded on the first call to getLocalizedLabels
     * and never reloaded.
     */
    private static ArrayList<String> localizedLabels;
    /**
     * Name strings from R.array.localized_names; getLocalizedNames reuses this one list object on
     * every call.
     */
    private static ArrayList<String> localizedNames;


    /**
     * Convert dp dimension to pixel
     */
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the display density, and the int cast truncates: 10dp at
        // density 2.625 gives 26.25, returned as 26.
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static void showLongToast(Context context, String text) {
        // Toast needs a Looper on the calling thread, so a thread without one is given one first;
        // the application context keeps the toast from holding an activity.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String text) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
    public static Locale getLocale(){
        // From Android N on, the first entry of the user's locale list is used; older releases
        // fall back to the default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return LocaleList.getDefault().get(0);
        }else{
            return  Locale.getDefault();
        }
    }
    public static String getCountry(){
        return getLocale().getCountry();
    }
    public static String getLanguage(){
        return  getLocale().getLanguage();
    }
    /**
     * Returns true only when a current kid exists and its admin id equals the account user id. A
     * null admin returns false and stays on the screen. With no current kid it starts
     * LoadingActivity in a fresh task that clears the back stack, and returns false.
     */
    public static boolean ensureLoggedIn(Context context) {
        String userid = KidsWatchApp.getInstance().getAccountUserId();
        boolean ensureLoggedIn = false;
        if(KidDataManager.getInstance().hasCurrentKid()){
            String adminID = KidDataManager.getInstance().getCurrentKid().admin;
            if(adminID != null){
                ensureLoggedIn = adminID.equals(userid);
            }
        } else {
            Intent intent = new Intent(context, LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        return ensureLoggedIn;
    }

    public static boolean isAppInForeground(Context ctx) {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, running processes are scanned for one with foreground importance whose
        // package list holds this app's package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(ctx.getPackageName())) {
                            isInForeground = true;
                        }
                    }
                }
            }
        } else {
            // Before Lollipop, only the top activity of the most recent task is checked.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(ctx.getPackageName())) {
                isInForeground = true;
            }
        }
        return isInForeground;
    }

    public static boolean isTestServer(Context context) {
        // The flag stays false until toggled.
        return context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE).getBoolean("TEST_SERVER", false);
    }

    /**
     * Shares the preference file with the test-server flag; toggleDeCheck flips it, and it
     * defaults to false.
     */
    public static boolean isDeCheckEnabled(Context context) {
        return context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE).getBoolean("DE_CHECK", false);
    }

    public static void setFirstRun(Context context, boolean isFirstRun) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isFirstRun sees the new value right away.
        context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE).edit().putBoolean("firstrun", isFirstRun)
                .apply();
    }

    public static int getStoredVersionCode(Context context) {
        // Returns 0 when setVersionCode has never run, so a comparison with getAppVersionCode can
        // tell a fresh install from an upgrade.
        return context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE).getInt("versionCode", 0);
    }

    /**
     * @return app version code
     */
    public synchronized static int getAppVersionCode(Context ctx) {
        // Stays 0 when the package lookup throws; the stack trace is printed and no exception
        // reaches the caller.
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception nnf) {
            nnf.printStackTrace();
        }
        return versionCode;
    }

    public static int getDefaultImageRes(String kinder_gender, boolean isLarge) {
        // The application context is fetched but not used; the same default icon is returned
        // whatever the gender and size arguments are.
        KidsWatchApp.getInstance().getApplicationContext();
        return R.drawable.default_kid_icon;
    }

    public static String getProfileImageUri(kidItem item) {
        if (item == null) {
            return "error";
        }
        String profile_image_uri = null;

        if (item.local_profile != null && item.local_profile.length() > 0) {
            profile_image_uri = "file://" + item.local_profile;
        } else {
            // try to get profile image by using url
            File profile_image_file = MediaUtils.createFileForUrl(item.profile_url);
            if (profile_image_file != null && profile_image_file.exists()) {
                profile_image_uri = "file://" + profile_image_file.getAbsolutePath();
            }
        }

        if (profile_image_uri == null) {
            profile_image_uri = "error";
        }

        return profile_image_uri;
    }

    private static void saveLoginStatus(Context context, boolean isLoggedIn) {
        // The flag goes both to the LOGIN_STATUS file, which isLoggedIn reads, and to
        // LoginStatusManager, so the two stay in step.
        context.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE).edit()
                .putBoolean("LOGIN_STATUS", isLoggedIn).apply();
        LoginStatusManager.getInstance(context).setLoggedIn(isLoggedIn);
    }

    /**
     * The first call builds the list from resources. Later calls clear and refill the same list
     * object, so callers holding it see contents read from the current resources.
     */
    public static ArrayList<String> getLocalizedNames() {
        if(localizedNames == null) {
            localizedNames = new ArrayList<>();
            Context appContext = KidsWatchApp.getInstance().getApplicationContext();
            String[] labels = appContext.getResources().getStringArray(R.array.localized_names);
            Collections.addAll(localizedNames, labels);
        }
        else
        {
            if(!localizedNames.get(0).equals(null)) {
                localizedNames.clear();
                Context appContext = KidsWatchApp.getInstance().getApplicationContext();
                String[] labels = appContext.getResources().getStringArray(R.array.localized_names);
                Collections.addAll(localizedNames, labels);
            }
        }
        return localizedNames;
    }
    public static boolean isLoggedIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE);
        // A missing key, whether the user never logged in or the app data was cleared, counts as
        // logged out.
        if (!sharedPreferences.contains("LOGIN_STATUS")) {
            Logger.log("CommonUtil", "can not get key LOGIN_STATUS, one is none login, other is app cache is clear");

            return false;
        }
        return sharedPreferences.getBoolean("LOGIN_STATUS", false);
    }

    /**
     * getIsRu reads this string back and returns "" when it was never stored.
     */
    public static void setIsRu(Context context, String isRu) {
        context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE).edit().putString("IS_RU", isRu).apply();
    }

    public static void toggleTestServer(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE);
        // The current flag is read before the edit, and ApiClient.useAltDomain is set at once, so
        // requests in this process switch domain without rereading preferences.
        boolean useTestSvr = !isTestServer(context);
        ApiClient.useAltDomain = useTestSvr;
        sharedPreferences.edit().putBoolean("TEST_SERVER", useTestSvr)
                .apply();
    }

    public static String getIsRu(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE);
        if (!sharedPreferences.contains("IS_RU")) {
            Logger.log("CommonUtil", "can not get key IS_RU, maybe app data is clear");
            return "";
        }
        return sharedPreferences.getString("IS_RU", "");
    }

    /**
     * Order matters: the app singleton and ApiClient get the credentials before the account is
     * stored, so requests can use them right away. The login status is set true only at the end. A
     * null accountType is stored as "", and logout later reads "account_type" to pick its
     * social-login cleanup.
     */
    public static void saveLoginSession(Context context, String userName, String uid, String token, String accountType) {
        KidsWatchApp.getInstance().setAccessToken(token);
        KidsWatchApp.getInstance().setUserId(uid);
        KidsWatchApp.getInstance().setAccountName(userName);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = new Account(userName, context.getString(R.string.account_type));
        Bundle userData = new Bundle();
        userData.putString("user_id", uid);
        userData.putString("auth_token", token);
        userData.putString("account_type", accountType == null ? "" : accountType);
        ApiClient.setUid(uid);
        ApiClient.setToken(token);

        // addAccountExplicitly returns false when the account already exists; setAuthToken still
        // runs, so a repeat login refreshes the stored token.
        boolean result = accountManager.addAccountExplicitly(account, null, userData);
        accountManager.setAuthToken(account, context.getString(R.string.auth_token_type), token);
        KidWatchSyncAdapter.enablePeriodicSync(account, context.getString(R.string.content_authority));

        Logger.log("CommonUtil", "add new account " + account + ",  res = " + result);
        Logger.log("CommonUtil", "It is " + uid);

        //only insert item to users table while accountType is null or not equals to facebook or twitter
        if (accountType == null || (!accountType.equals("facebook")
							&& !accountType.equals("twitter"))
				) {

            ContentResolver cr = context.getContentResolver();
            Uri uri = InfoProviderContract.UserColumns.CONTENT_URI;
            String[] args = {userName};
            Cursor cursor = cr.query(uri, null, "user.user_name = ? ", args, null);
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("user_name", userName);
                    cv.put("user_id", uid);
                    cr.insert(InfoProviderContract.UserColumns.CONTENT_URI, cv);
                }
                cursor.close();
            }
        }

        saveLoginStatus(context, true);
    }

    public static String getDeviceInfo() {
        return CommonUtil.getDeviceModel() + ",Android " + android.os.Build.VERSION.RELEASE + "," + CommonUtil.getLocalIpAddress(true);
    }

    /**
     * Reads "device_token" from the first account of the app's type. If that token is non-empty
     * and the network is up, the server is asked to unbind it, and success, finish and error each
     * go on to logoutRemote and post LOGOUT_EVENT. Otherwise logoutRemote runs at once and no
     * event is posted.
     */
    public static void unbindDeviceAndLogout(final Context context, final String fromWhich, final boolean gotoLogin) {
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] availableAccounts = accountManager.getAccountsByType(context.getString(R.string.account_type));
        String deviceID = "";
        if (availableAccounts.length > 0) {
            deviceID = accountManager.getUserData(availableAccounts[0], "device_token");
        }

        // getUserData returns null when the key is absent, so the null check has to come before
        // length().
        if (deviceID != null && KidsWatchApp.getInstance().isNetworkAvailable() && deviceID.length() > 0) {
            ApiClient.getApi().setDeviceID(new SetDeviceIDRequestBody(deviceID,
                    KidsWatchApp.getInstance().getAccessToken(), true), new BaseCallback<BaseResponse>(context, fromWhich) {
                @Override
                public void onDataReceived(BaseResponse baseResponse) {
                    logoutRemote(context, fromWhich, gotoLogin);
                    // The event carries true only when the unbind succeeded. The finished and error
                    // paths post false.
                    KidsWatchApp.getInstance().getBus().post(new MapEvent(true, "LOGOUT_EVENT"));
                }

                @Override
                public void onFinished() {
                    logoutRemote(context, fromWhich, gotoLogin);
                    KidsWatchApp.getInstance().getBus().post(new MapEvent(false, "LOGOUT_EVENT"));
                }

                @Override
                public void handleErrorCode(int returnCode, Response response) {
                    super.handleErrorCode(returnCode, response);
                    logoutRemote(context, fromWhich, gotoLogin);
                    KidsWatchApp.getInstance().getBus().post(new MapEvent(false, "LOGOUT_EVENT"));
                }
            });
        } else {
            logoutRemote(context, fromWhich, gotoLogin);
        }
    }

    public static boolean isFirstRun(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE);
        // A missing key counts as a first run, so after app data is cleared the loading flow is
        // shown again.
        if (!sharedPreferences.contains("firstrun")) {
            Logger.log("CommonUtil", "can not get key firstrun, maybe app data is clear");

            return true;
        }
        return sharedPreferences.getBoolean("firstrun", true);
    }

    public static ArrayList<String> getLocalizedLabels() {
        // Loaded once and cached for the process; unlike getLocalizedNames it is never refreshed.
        // getOptionItem reads it.
        if (localizedLabels == null) {
            localizedLabels = new ArrayList<>();
            Context appContext = KidsWatchApp.getInstance().getApplicationContext();
            String[] labels = appContext.getResources().getStringArray(R.array.localized_labels);
            Collections.addAll(localizedLabels, labels);
        }
        return localizedLabels;
    }

    public static void setVersionCode(Context context, int versionCode) {
        context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE).edit()
                .putInt("versionCode", versionCode).apply();
    }

    public static void toggleDeCheck(Context context) {
        // Reads the preference directly with the same false default as isDeCheckEnabled, then
        // stores the inverse.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE);
        boolean flag = !sharedPreferences.getBoolean("DE_CHECK", false);
        sharedPreferences.edit().putBoolean("DE_CHECK", flag)
                .apply();
    }

    /**
     * Local cleanup that needs no network. Periodic sync is turned off only for the first account,
     * but every account of the app's type is removed. A "twitter" account clears all WebView
     * cookies. A "facebook" account logs out of the Facebook SDK and removes every
     * "com.facebook.auth.login" account. Credentials, login status and kids are cleared even when
     * no account exists.
     */
    public static void logout(Context context, boolean gotoLogin) {

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] availableAccounts = accountManager.getAccountsByType(context.getString(R.string.account_type));
        if (availableAccounts.length > 0) {//if the accounts exist in device, we clear cache and accounts soon
            KidWatchSyncAdapter.disablePeriodicSync(availableAccounts[0], context.getString(R.string.content_authority));
            for (Account account : availableAccounts) {
                String accountType = accountManager.getUserData(account, "account_type");
                if (accountType != null && accountType.equals("twitter")) {
                    CookieManager.getInstance().removeAllCookie();
                } else if (accountType != null && accountType.equals("facebook")) {
                    LoginManager.getInstance().logOut();
                    Account[] faceAccounts = accountManager.getAccountsByType("com.facebook.auth.login");
                    for (int i = 0; i < faceAccounts.length; i++) {
                        accountManager.removeAccount(faceAccounts[i], null, null);
                    }
                }
                // removeAccount runs asynchronously here; with a null callback and handler its
                // result is not checked.
                accountManager.removeAccount(account, null, null);
            }
        }
        ApiClient.setToken("");
        ApiClient.setUid("");
        saveLoginStatus(context, false);
        LoginStatusManager.getInstance(context).setLoggedIn(false);

        KidDataManager.getInstance().clearKids();

        if (gotoLogin) {
            // The context may not be an activity, hence NEW_TASK. CLEAR_TASK drops the old
            // screens, and the target is LoadingActivity on a first run, LoginActivity otherwise.
            Intent intent = new Intent(context, isFirstRun(context) ? LoadingActivity.class : LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * With a network, the server logout request is built from the user id and token that are still
     * in memory, and success, finish and error all call logout. Local state is therefore cleared
     * whatever the server answers, and logout also runs at once when offline.
     */
    private static void logoutRemote(final Context context, String fromWhich, final boolean gotoLogin) {
        if (KidsWatchApp.getInstance().isNetworkAvailable()) {
            ApiClient.getApi().logoutUser(new LogoutRequestBody(KidsWatchApp.getInstance().getAccountUserId(),
                    KidsWatchApp.getInstance().getAccessToken()), new BaseCallback<BaseResponse>(context, fromWhich) {
                @Override
                public void onDataReceived(BaseResponse baseResponse) {
                    logout(context, gotoLogin);
                }

                @Override
                public void onFinished() {
                    logout(context, gotoLogin);
                }

                @Override
                public void handleErrorCode(int returnCode, Response response) {
                    super.handleErrorCode(returnCode, response);
                    logout(context, gotoLogin);
                }
            });
        } else {
            logout(context, gotoLogin);
        }
    }

    public static DrawableTypeRequest<?> loadImage(Context context, String imageUri) {
        // A null URI gives a null request, so callers must check before attaching a target.
        if(imageUri == null) return null;
        DrawableTypeRequest<?> request = null;
        try {
            request = GlideHelper.with(context).load(imageUri);
        } catch (Exception e) {
            e.printStackTrace();
            if(context != null) {
                request = GlideHelper.with(context).load(R.drawable.default_kid_icon);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            request = GlideHelper.with(context).load(imageUri);
        }
        return request;
    }

    /**
     * Draws the initial in a filled circle at the top-right corner of a badge. The canvas is as
     * large as the bigger of the background bitmap and the text bounds. A drawable that is not a
     * BitmapDrawable gives no background, so the canvas is sized by the text alone.
     */
    public static Bitmap createInitialBadge(int backgroundResource, String initial) {
        // Get background image
        Bitmap picture = null;
        int h = 0;
        int w = 0;
        Drawable drawable = ContextCompat.getDrawable(KidsWatchApp.getInstance().getApplicationContext(), backgroundResource);
        if (drawable instanceof BitmapDrawable) {
            picture = ((BitmapDrawable) drawable).getBitmap();
            h = picture.getHeight();
            w = picture.getWidth();
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(KidsWatchApp.getInstance().getApplicationContext(), R.color.primary_text_color));
        paint.setTextSize(KidsWatchApp.getInstance().getResources().getDimension(R.dimen.kid_badge_text_size));

        Rect area = new Rect();
        paint.getTextBounds(initial, 0, initial.length(), area);
        if (h < area.height()) {
            h = area.height();
        }
        if (w < area.width()) {
            w = area.width();
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (picture != null) {
            // Draw the background onto the canvas
            Paint bkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bkPaint.setDither(false);
            bkPaint.setFilterBitmap(true);
            Rect backgroundSrc = new Rect(0, 0, picture.getWidth(), picture.getHeight());
            // Centres the background on the canvas: w=120 and a 100-pixel-wide picture give left
            // 10 and right 110.
            Rect backgroundDest = new Rect((w - picture.getWidth()) / 2, (h - picture.getHeight()) / 2,
                    (w + picture.getWidth()) / 2, (h + picture.getHeight()) / 2);
            canvas.drawBitmap(picture, backgroundSrc, backgroundDest, bkPaint);
        }
        if (initial.length() > 0) {
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(ContextCompat.getColor(KidsWatchApp.getInstance().getApplicationContext(), R.color.icon_bg_color));
            circlePaint.setStyle(Paint.Style.FILL);
            // circle radius: half the text size plus 10, kept between w / 8 and w / 4
            int r = (Math.max(area.width(), area.height()) / 2 + 10 < w / 8) ? w / 8 : Math.max(area.width(), area.height()) / 2 + 10;
            r = (r > w / 4) ? w / 4 : r;
            canvas.drawCircle(w - r, r, r, circlePaint);
            canvas.drawText(initial, w - r - area.width() / 2, r + area.height() / 2, paint);
        }

        return bitmap;
    }

    public static String getLocalIpAddress(boolean v4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(":") < 0;

                        if (v4 && isIPv4) {
                            return sAddr;
                        } else if (!v4 && !isIPv4) {
                            int delim = sAddr.indexOf("%"); // drop ip6 zone index
                            return delim < 0 ? sAddr.toUpperCase() : sAddr
                                    .substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return "0.0.0.0";
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive: manufacturer "M" with model "M 1" returns "M 1", and with
        // model "X" returns "M X".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return  manufacturer + " " + model;
        }
    }

    /**
     * Null or empty input gives "". The text is split at the first '-' into language and country,
     * so "en-US" becomes Locale("en","US"), named in its own language as "English (United
     * States)". Only the first character is uppercased, and the length check guards an empty
     * display name.
     */
    public static String getLocaleDisplayName(String localeString) {
        String ret = "";
        if (localeString != null && !localeString.isEmpty()) {
            Locale currentLocale;
            int delim = localeString.indexOf('-');
            if (delim != -1) {
                currentLocale = new Locale(localeString.substring(0, delim), localeString.substring(delim + 1));
            }
            else {
                currentLocale = new Locale(localeString);
            }

            String lang = currentLocale.getDisplayName(currentLocale);
            String upperLang = lang.toUpperCase();
            ret = upperLang.length() > 0 ? upperLang.substring(0, 1).concat(lang.substring(1)) : lang;
        }

        return ret;
    }

    /*
     * convert drawable to bitmap
     *
     *drawable: drawable from resource
     *bmWidth, bmHeight: when both are positive and differ from the drawable's
     *                   intrinsic size, the bitmap is scaled to 80 x 80 pixels
     * */
    public static Bitmap drawableToBitmap(Drawable drawable, int bmWidth, int bmHeight) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which takes half the memory of ARGB_8888; anything with
        // transparency keeps alpha.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        if (bmWidth > 0 && bmHeight > 0) {
            if (width != bmWidth || height != bmHeight) {
                Matrix matrix = new Matrix();
                // Worked case: intrinsic size 160x120 with a request of 100x100 scales by 0.5 and
                // 0.667 to 80x80. The requested size only decides whether scaling happens at all.
                float scaleWidth = 80f / width;
                float scaleHeight = 80f / height;
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        width, height, matrix, true);
                // createBitmap may return the source unchanged, so the source is recycled only
                // when a new bitmap came back.
                if (tempBitmap != bitmap) {
                    bitmap.recycle();
                }
                return tempBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Scales the image so it covers the base box and keeps its aspect ratio: one side equals the
     * base and the other is at least as large. Worked cases with a 100x100 base: 400x200 (ratio 2)
     * gives 200x100, and 200x400 (ratio 0.5) gives 100x200. Exceptions and OutOfMemoryError are
     * logged and return null.
     */
    public static Bitmap loadScaledBitmap(ContentResolver cr, Uri uri, int baseWidth, int baseHeight) {
        try {
            Bitmap temp = MediaStore.Images.Media.getBitmap(cr, uri);
            // need a null check
            if (temp == null) {
                Logger.log("CommonUtil", "MediaStore return null raw by uri " + uri);
                return null;
            }
            float widthHeightRatio = ((float) temp.getWidth()) / temp.getHeight();
            int realWidth, realHeight;
            if (((float) baseWidth / baseHeight) > widthHeightRatio) {
                realWidth = baseWidth;
                realHeight = (int) (baseWidth / widthHeightRatio);
            } else {
                realHeight = baseHeight;
                realWidth = (int) (baseHeight * widthHeightRatio);
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(temp, realWidth, realHeight, true);
            if (temp != bitmap) {
                temp.recycle();
            }
            return bitmap;
        } catch (Exception e) {
            Logger.log("CommonUtil", "getBitmapByViewSize occur exception : " + e);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Logger.log("CommonUtil", "getBitmapByViewSize occur OOM : "+e);
            e.printStackTrace();
        }
        return null;
    }

    public static ListOption getOptionItem(int pos) {
        // Option positions start at 2, so pos 2 reads label 0. Each label is "int,text,int":
        // "3,Walk,7" gives label "Walk" and count 7. A pos below 2, a missing field or a
        // non-numeric field throws.
        String label = getLocalizedLabels().get(pos - 2);
        String[] info = label.split(",");
        return new ListOption(Integer.parseInt(info[0]),
                info[1], Integer.parseInt(info[2]));
    }

    /**
     * An instance method, unlike the rest, so it needs a CommonUtil object. It returns epoch
     * milliseconds in the default locale and time zone, or 0 when parsing fails. A new formatter
     * per call means no SimpleDateFormat is shared between threads.
     */
    public long parseDate(String format, String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date ret = null;
        try {
            ret = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret == null ? 0 : ret.getTime();
    }

    /**
     * A label and count pair built by getOptionItem; the constructor puts its third argument in
     * count and does not keep the first.
     */
    public static class ListOption {
        public String label;
        public int count;

        public ListOption(int count, String label, int count2) {
            this.label = label;
            this.count = count2;
        }
    }
}
