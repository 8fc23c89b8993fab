/*
 * Sends the two account calls of the deletion flow, verify and then unregister, to a server whose
 * base URL the caller passes in every time. Each public method builds a fresh Retrofit service for
 * that URL and packs the token and user id into one header string. It then hands the Retrofit Call
 * to enqueue, which forwards the outcome to the caller's ResponseCallback. No state is kept
 * between calls, so the caller must carry the sid from the verify answer into the unregister
 * request.
 */
package com.example.commondataprivacy.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Account calls of the data privacy module. Each call takes the app's current base URL and is
 * sent asynchronously; the callback runs on the main thread. The token and user id go in the
 * Authorization header and the client id in X-Client-Id.
 */
public class ApiClient {

    /**
     * Retrofit turns each annotated method into a POST on its relative path. The int client id is
     * sent as decimal header text, and the request object becomes the JSON body through the Gson
     * converter.
     */
    interface AccountService {
        @POST("v1.0/account/verify")
        Call<VerifyResponse> verifyUser(@Header("Authorization") String auth, @Header("X-Client-Id") int clientId, @Body VerifyRequest request);

        @POST("v1.0/account/unregister")
        Call<CommonResponse> unregisterUser(@Header("Authorization") String auth, @Header("X-Client-Id") int clientId, @Body UnregisterRequest request);
    }

    public static void verifyUser(String url, int clientId, String accessToken, String userId, VerifyRequest request, ResponseCallback<VerifyResponse> callback) {
        enqueue(service(url).verifyUser(auth(accessToken, userId), clientId, request), callback);
    }

    public static void unregisterUser(String url, int clientId, String accessToken, String userId, UnregisterRequest request, ResponseCallback<CommonResponse> callback) {
        enqueue(service(url).unregisterUser(auth(accessToken, userId), clientId, request), callback);
    }

    /**
     * A new Retrofit and service are built on every call, so nothing is cached and a changed base
     * URL takes effect at once. A null url throws NullPointerException before any request is made.
     */
    private static AccountService service(String url) {
        // Retrofit resolves the relative paths against a base URL that ends with "/".
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AccountService.class);
    }

    private static String auth(String accessToken, String userId) {
        // Token abc and user 42 give token=abc;uid=42, and a null part is written as the text
        // null.
        return "token=" + accessToken + ";uid=" + userId;
    }

    /**
     * Every HTTP answer, 500 included, goes to handleResponse; only a failed exchange goes to
     * handleError.
     */
    private static <T> void enqueue(Call<T> call, final ResponseCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.handleResponse(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.handleError(t);
            }
        });
    }
}
