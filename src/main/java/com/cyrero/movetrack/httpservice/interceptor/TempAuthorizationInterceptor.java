/*
 * Rewrites a request that carries a non-empty AuthorizationTemp header: the header's value becomes
 * Authorization, replacing any present one, an X-Request-Branch header is appended and
 * AuthorizationTemp is dropped; other requests pass through unchanged.
 */
package com.cyrero.movetrack.httpservice.interceptor;

import android.text.TextUtils;

import com.cyrero.movetrack.common.utils.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TempAuthorizationInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String authorization = originalRequest.header("AuthorizationTemp");
        // 只记录是否存在，不打印令牌本身
        Logger.log("OkHttpUtils", "asuthorizationTemp:"+!TextUtils.isEmpty(authorization));
        Request request;

        if (!TextUtils.isEmpty(authorization)) {

            // addHeader appends, so an X-Request-Branch value already on the request is kept
            // alongside the new one.
            request = originalRequest.newBuilder()
                    .header("Authorization", authorization)
                    .addHeader("X-Request-Branch", "privacyFunc")
                    .removeHeader("AuthorizationTemp")

                    .build();
        } else {
            request = originalRequest;
        }
        return chain.proceed(request);
    }
}
