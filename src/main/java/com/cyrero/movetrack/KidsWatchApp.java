/*
 * Application object holding process-wide session state: the access token, user id and account
 * name. Each is cached in a static field and read lazily from the first system account of the
 * app's account type, and the login screen is started when a value is missing. onCreate publishes
 * the instance, registers the ActivityTracker, creates the event bus and selects the API domain.
 * The token and user id setters also push their values into ApiClient, so later requests carry
 * them. Other helpers report network presence, the last known location and the dial code for the
 * SIM country, and run a two-step token refresh that reports its outcome through a Retrofit
 * callback.
 */
package com.cyrero.movetrack;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.GetRefreshTokenResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetUserInfoResponse;
import com.cyrero.movetrack.ui.user.LoginActivity;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Bus;
import com.tencent.bugly.crashreport.CrashReport;

import retrofit.Callback;
import retrofit.client.Response;

public class KidsWatchApp extends MultiDexApplication{

	/**
	 * Returns the instance assigned in onCreate, so it is null if called before onCreate has run.
	 */
	public static synchronized KidsWatchApp getInstance()
      {
		  return instance;
    }
    public  String getAccessToken(){
        // The account manager is read only while the cached token is null or empty, and only the
        // first account's "auth_token" is used; the loop just logs whether each account has one.
        // With no account, login starts with NEW_TASK, which is needed to start an activity from
        // an application context, and the current token is still handed to ApiClient.
        if(accessToken == null ||accessToken.length()<=0) {
            AccountManager manager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = manager.getAccountsByType(this.getString(R.string.account_type));
            if (accounts.length > 0) {
                accessToken= manager.getUserData(accounts[0], "auth_token");
                for(int i=0; i<accounts.length; i++){
                    Logger.debug("tokens","token " +i+" present = "+(manager.getUserData(accounts[i], "auth_token") != null));
                }
                Logger.debug("getAccessToken","Account[] token present = " +!TextUtils.isEmpty(accessToken));
            }else{
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        ApiClient.setToken(accessToken);
        return accessToken;
    }
    /**
     * Shared across the whole process; an empty string means "not loaded yet", which makes the
     * getters consult the account manager.
     */
    private static String accessToken = "";
    private static String accountName = "";
    private static String userId = "";
    public void setAccessToken(String token){
        accessToken = token;
        ApiClient.setToken(accessToken);
    }
    public void setUserId(String uid){
        userId = uid;
        ApiClient.setUid(userId);
    }
    public void setAccountName(String ac){
        accountName = ac;
    }
    public String getAccountUserId(){
        // A cached id always wins. Otherwise a non-empty "user_id" from the first account is
        // returned but not cached or passed to ApiClient. When it is missing, login is started and
        // the cached id, which is empty on this path, is pushed to ApiClient and returned.
        if(userId.length()>0){
            return userId;
        }
        AccountManager manager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = manager.getAccountsByType(this.getString(R.string.account_type));
        if (accounts.length > 0) {
            String uid = manager.getUserData(accounts[0], "user_id");
            if(uid != null && uid.length() > 0){
                return uid;
            }
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        ApiClient.setUid(userId);

        return userId;
    }
    public String getAccountName(){
        // The name is cached only when an account exists, so a later call tries again after the
        // user has signed in.
        if(TextUtils.isEmpty(accountName)) {
            AccountManager manager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = manager.getAccountsByType(this.getString(R.string.account_type));
            if (accounts.length > 0) {
                accountName = accounts[0].name;
            }
        }
        return accountName;
    }

    private static KidsWatchApp instance = null;

	private static Bus bus ;

    public Bus getBus(){
        // Created lazily here, but onCreate also replaces the bus unconditionally, so callers get
        // the same bus only from onCreate onward.
        if(bus ==null){
            bus = new Bus();
        }
        return bus;
    }
    public boolean hasAccount() {
        AccountManager manager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = manager.getAccountsByType(this.getString(R.string.account_type));
        return accounts.length>0;
    }
    public boolean isNetworkAvailable(){
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists; it does not ask whether that network is
        // connected.
        return   cm.getActiveNetworkInfo() != null;
    }


	@Override 
	public void onCreate()
	{
		super.onCreate();
		// Must come before the registration because the ActivityTracker constructor reads
		// getInstance().
		instance = this;
		registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
		bus = new Bus();

        boolean isTestServer = CommonUtil.isTestServer(getApplicationContext());
        Logger.info("KidsWatchApp","onCreate: test = "+isTestServer);
        // On the test server, ApiClient uses its alternate domain, and the host from getIsRu is
        // ignored even when non-empty. Otherwise a non-empty host replaces the domain.
        ApiClient.useAltDomain = isTestServer ;
        String testHost = CommonUtil.getIsRu(this) ;
        if((!TextUtils.isEmpty(testHost)) && !ApiClient.useAltDomain)
            ApiClient.setDomain(testHost);


        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

    /**
     * Last computed position, returned unchanged when neither provider has a fix, when permission
     * is missing, or when any exception occurs.
     */
    private LatLng lastLatLng = null ;

    public LatLng getLastLatLng() {
        try{
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Either the fine or the coarse permission is enough to query; only when both are
            // denied is a toast shown and the cached value returned.
            if ((ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
                CommonUtil.showLongToast(KidsWatchApp.this, getString(R.string.no_permisson_access_location));
            }else {
                Location location_gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location location_nw = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // If only one provider has a fix, it is used. If both do, the newer fix by time
                // wins: gps at 1000 and network at 900 gives detT 100, so gps is used, and equal
                // times choose network.
                if (location_gps == null ){
                    if (location_nw ==null)
                        return lastLatLng;
                    else {
                        lastLatLng = new LatLng(location_nw.getLatitude(), location_nw.getLongitude());
                        return lastLatLng;
                    }
                }if (location_nw == null){
                    lastLatLng = new LatLng(location_gps.getLatitude(), location_gps.getLongitude());
                }else {
                    long detT = location_gps.getTime() - location_nw.getTime() ;
                    if (0 < detT){
                        lastLatLng = new LatLng(location_gps.getLatitude(), location_gps.getLongitude());
                    }
                    else {
                        lastLatLng = new LatLng(location_nw.getLatitude(), location_nw.getLongitude());
                    }
                }
            }
        }catch (Exception e){
            return lastLatLng;
        }
        return lastLatLng;
    }
	public void setLastLatLng(LatLng lastLatLng) {
		this.lastLatLng = lastLatLng;
	}

    /**
     * Maps the SIM country, or else getCountry, to a dial code from dialCodeArray. Each entry has
     * the form "code,ISO". With an entry like "49,DE" and SIM ISO "de", the result is "+49". With
     * no match, only "+" is returned.
     */
    public String getDialCode(){
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO is uppercased, but the getCountry fallback is compared as returned. Every
        // array entry needs a comma, because each[1] is read unconditionally.
        String code = manager.getSimCountryIso().toUpperCase();
        if(TextUtils.isEmpty(code)){
            code = CommonUtil.getCountry();
        }
        String dialCode = "";
        String[]dialCodeArray =   getResources().getStringArray(R.array.dialCodeArray);
        for (String dialCodeStr:dialCodeArray){
            String[] each =dialCodeStr.split(",");
            if(each[1].trim().equals(code.trim())){
                dialCode=each[0];
                break;
            }
        }
        return "+"+dialCode;
    }
    // Refreshes the access token, then checks it by loading the user info.
    public void refreshAccessToken(final Callback<Boolean> callback){
        ApiClient.getApi().refreshToken(new BaseCallback<GetRefreshTokenResponse>(
                getApplicationContext(),
                KidsWatchApp.class.getSimpleName()
        ) {

            @Override
            public void onDataReceived(GetRefreshTokenResponse response) {
                try {
                    // The new token is stored and pushed to ApiClient before getUserInfo, so the
                    // check request uses it. success(true) is sent only when the user info
                    // arrives, and an exception while starting that call is reported as failure.
                    setAccessToken(response.getAccess_token());
                    ApiClient.getApi().getUserInfo(KidsWatchApp.getInstance().getAccountUserId(), null, new BaseCallback<GetUserInfoResponse>(getApplicationContext()
                            , KidsWatchApp.class.getSimpleName()) {
                        @Override
                        public void onDataReceived(GetUserInfoResponse responseOfCheckTk) {
                            callback.success(true,null);
                        }
                        @Override
                        public void onFinished() {
                            callback.failure(null);
                        }
                        @Override
                        public void handleErrorCode(int errorCode, Response response) {
                            super.handleErrorCode(errorCode, response);
                            callback.failure(null);
                        }
                    });
                }catch (Exception e){
                    callback.failure(null);
                }

            }

            @Override
            public void onFinished() {
                Logger.info("KidsWatchApp","refreshAccessToken fail!");
                callback.failure(null);
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                super.handleErrorCode(errorCode, response);
                Logger.info("KidsWatchApp","refreshAccessToken fail! response = "+ response.getReason());
                // getAccountUserId may itself start the login screen here when no user id is
                // stored.
                Logger.info("KidsWatchApp","userId = "+ KidsWatchApp.this.getAccountUserId());
                callback.failure(null);
            }
        });

    }
}
