/*
 * Keeps the server connection as process-wide static state: the chosen address, token, uid and a
 * lazily built Retrofit API. initApi rebuilds the API from the current settings, and getApi builds
 * it on first use. The Authorization header is computed per request, so setToken and setUid need
 * no rebuild. getHttpClient is a separate OkHttp 3 client with only logging, unrelated to the API.
 */
package com.cyrero.movetrack.httpservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.interceptor.LoggingInterceptor;
import com.cyrero.movetrack.httpservice.interceptor.TempAuthorizationInterceptor;
import com.squareup.okhttp.OkHttpClient;

import okhttp3.OkHttpClient.Builder;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * The app's one way to its server. The address is the api_server string (api_test_server while
 * useAltDomain is on) unless setDomain chose another; every call carries the session token in
 * the Authorization header.
 */
public class ApiClient {
    /**
     * Read only by initApi, so changing it takes effect at the next initApi or setDomain.
     */
    public static boolean useAltDomain;
    public static String currentUrl;
    /** The server the data-privacy screens call; the same as currentUrl. */
    public static String networkEnv;

    private static String domain;
    private static String token = "";
    private static String uid = "";
    private static API api;
    private static okhttp3.OkHttpClient httpClient;

    public static void setToken(String accessToken) {
        token = accessToken == null ? "" : accessToken;
    }

    public static void setUid(String userId) {
        uid = userId == null ? "" : userId;
    }

    /**
     * A host ("api.example.com") or a whole address ("http://127.0.0.1:8080").
     */
    public static void setDomain(String host) {
        // Anything containing a scheme is kept whole; otherwise https is assumed.
        domain = host.contains("://") ? host : "https://" + host;
        initApi();
    }

    public static void initApi() {
        KidsWatchApp app = KidsWatchApp.getInstance();
        // The alt server wins over setDomain's address, which wins over the api_server resource.
        currentUrl = useAltDomain ? app.getString(R.string.api_test_server)
                : domain != null ? domain : app.getString(R.string.api_server);
        networkEnv = currentUrl;
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new TempAuthorizationInterceptor());
        // The header lambda reads token and uid at each request, so a login after this build still
        // sends the new values.
        api = new RestAdapter.Builder()
                .setEndpoint(currentUrl)
                .setClient(new OkClient(client))
                .setRequestInterceptor(request -> request.addHeader("Authorization", getTokenHeader()))
                .build()
                .create(API.class);
    }

    public static API getApi() {
        if (api == null) {
            initApi();
        }
        return api;
    }

    /**
     * There is one server for every account: the current one is kept for the next start, then
     * the callback runs on the main thread.
     */
    public static void initDomain(String account, DomainCallback callback) {
        getApi();
        // While the alt server is in use, an empty string is passed instead of its address.
        CommonUtil.setIsRu(KidsWatchApp.getInstance(), useAltDomain ? "" : currentUrl);
        // Posted rather than called, so the callback runs on the main thread. When initDomain
        // itself runs there, the callback runs only after initDomain returns.
        new Handler(Looper.getMainLooper()).post(callback::onDomainReady);
    }

    public static String getTokenHeader() {
        return "token=" + token + ";uid=" + uid;
    }

    public static String getAuthString() {
        return getTokenHeader();
    }

    public static String getBaseUrl() {
        getApi();
        return currentUrl;
    }

    public static okhttp3.OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new Builder().addInterceptor(new LoggingInterceptor("ApiClient", false)).build();
        }
        return httpClient;
    }
}
