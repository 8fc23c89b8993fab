/*
 * Logs each HTTP call passing through an OkHttp chain: intercept draws a random id, writes a
 * request block, lets the chain proceed, then writes a response block, with every line prefixed by
 * that id so the two blocks can be paired. Request blocks always cover method, URL, headers with
 * Authorization masked, and printable bodies with password values masked. Response bodies are read
 * only when logBody is true, and a body that was read is rebuilt so the caller can still consume
 * it. Exceptions thrown while logging are caught and printed.
 */
package com.cyrero.movetrack.httpservice.interceptor;

import android.text.TextUtils;

import com.cyrero.movetrack.common.utils.Logger;

import java.io.IOException;
import java.util.Random;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LoggingInterceptor implements Interceptor {
    /**
     * Affects only the response side: when false, response bodies are never read, while request
     * bodies are logged either way.
     */
    private boolean logBody;
    private String tag;

    public LoggingInterceptor(String tag, boolean logBody) {

        // A null or empty tag falls back to a fixed default, so Logger always receives a non-empty
        // tag.
        if (TextUtils.isEmpty(tag)) {

            tag = "OkHttp3Utils";
        }

        this.logBody = logBody;
        this.tag = tag;
    }

    /**
     * Matches a JSON string value whose quoted key contains "password" in any case, allowing
     * escaped quotes inside the value; e.g. {"newPassword":"a\"b"} becomes
     * {"newPassword":"<redacted>"}.
     */
    private static final Pattern JSON_PASSWORD = Pattern.compile(
            "(\"[^\"]*password[^\"]*\"\\s*:\\s*)\"(?:[^\"\\\\]|\\\\.)*\"", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a form field whose name contains "password", up to the next &; e.g.
     * user=x&Password=abc&k=1 becomes user=x&Password=<redacted>&k=1.
     */
    private static final Pattern FORM_PASSWORD = Pattern.compile(
            "((?:^|&)[^=&]*password[^=&]*=)[^&]*", Pattern.CASE_INSENSITIVE);

    private static String maskPasswords(String body) {
        // JSON masking runs first and form masking then runs on its output, so one call handles a
        // body of either kind.
        String masked = JSON_PASSWORD.matcher(body).replaceAll("$1\"<redacted>\"");
        return FORM_PASSWORD.matcher(masked).replaceAll("$1<redacted>");
    }

    private static Random random;

    private static int newRequestId() {
        //生成请求id
        if (random == null) {
            random = new Random();
        }

        // Ids fall in 0..999999, so two calls can share an id; the id only pairs the lines of one
        // call within the log.
        return random.nextInt(1000000);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int rid = newRequestId();

        Request request = chain.request();

        logRequest(request, rid);

        // The request block is written before proceeding, so it appears even when the call throws;
        // the response block is written only once a response arrives.
        Response response = chain.proceed(request);

        // The result may be a rebuilt copy carrying a fresh body, and that copy is the one that
        // has to go back up the chain.
        return logResponse(response, rid);
    }

    /**
     * 打印请求参数
     *
     * @param request request
     * @param rid     rid
     */
    private void logRequest(Request request, int rid) {
        try {
            String url = request.url().toString();
            Headers headers = request.headers();

            Logger.log(tag, rid + "--> ========request'log=======");
            Logger.log(tag, rid + "--> method : " + request.method());
            Logger.log(tag, rid + "--> url : " + url);

            if (headers != null && headers.size() > 0) {
                // 不打印授权令牌
                Headers.Builder safeHeaders = headers.newBuilder();
                // Only the logged copy's Authorization value is replaced; the request that is sent
                // keeps its real header.
                if (headers.get("Authorization") != null) {
                    safeHeaders.set("Authorization", "<redacted>");
                }
                Logger.log(tag, rid + "--> headers : " + safeHeaders.build().toString());
            }

            RequestBody requestBody = request.body();

            if (requestBody != null) {
                MediaType mediaType = requestBody.contentType();

                // A body with no content type gets no body lines at all.
                if (mediaType != null) {
                    Logger.log(tag, rid + "--> requestBody's contentType : " + mediaType.toString());

                    if (isPrintableType(mediaType)) {
                        // Printable bodies are read fully into a string and masked before logging;
                        // any other type gets the placeholder line below.
                        Logger.e(tag, rid + "--> requestBody's content : " + maskPasswords(requestBodyToString(request)));
                    } else {
                        Logger.e(tag, rid + "--> requestBody's content :  maybe [file part] , too large too print , ignored!");
                    }
                }
            }

            Logger.log(tag, rid + "--> ========request'log=======end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印返回报文
     * <p>
     * 考虑到返回的报文可能为文件，此处就不打印了
     *
     * @param response response
     * @param rid      rid
     * @return Response
     */
    private Response logResponse(Response response, int rid) {
        try {
            Logger.log(tag, rid + "-->  ========response'log=======");

            // The copy shares the original's body, so reading it below consumes the original's
            // body as well.
            Response temp = response.newBuilder().build();

            Logger.log(tag, rid + "-->  url : " + temp.request().url());
            Logger.log(tag, rid + "--> code : " + temp.code());

            if (!TextUtils.isEmpty(temp.message())) {
                Logger.log(tag, rid + "--> message : " + temp.message());
            }

            if (logBody) {
                ResponseBody responseBody = temp.body();

                if (responseBody != null) {
                    MediaType mediaType = responseBody.contentType();

                    if (mediaType != null) {
                        Logger.log(tag, rid + "--> responseBody's contentType : " + mediaType.toString());

                        if (isPrintableType(mediaType)) {
                            // string() reads the whole body and closes it, so this response's body
                            // cannot be read a second time.
                            String resp = responseBody.string();

                            Logger.log(tag, rid + "--> responseBody's content : " + resp);

                            // A new body built from the same text replaces the consumed one; e.g.
                            // a JSON reply "{}" is logged, and the caller still receives "{}".
                            responseBody = ResponseBody.create(mediaType, resp);
                            Logger.log(tag, rid + "--> ========response'log=======end");

                            return response.newBuilder().body(responseBody).build();
                        } else {
                            Logger.e(tag, rid + "--> responseBody's content :  maybe [file part] , too large too print , ignored!");
                        }
                    }
                }
            }

            // Reached when body logging is off, or the body is missing, untyped or not printable.
            Logger.log(tag, rid + "--> ========Error:not normal request response'log=======end");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On every path that did not read the body, the untouched original is returned with its
        // body still unread.
        return response;
    }

    /**
     * 是否可以打印
     *
     * @param mediaType mediaType
     * @return isPrintableType
     */
    private boolean isPrintableType(MediaType mediaType) {
        // Any type "text" counts, e.g. text/plain; otherwise only the subtypes json, xml, html and
        // webviewhtml pass, so application/json is printed but image/png and multipart/form-data
        // are not.
        if (mediaType.type() != null && mediaType.type().equals("text")) {

            return true;
        }

        if (mediaType.subtype() != null) {

            if (mediaType.subtype().equals("json") ||
                    mediaType.subtype().equals("xml") ||
                    mediaType.subtype().equals("html") ||
                    mediaType.subtype().equals("webviewhtml")) {

                return true;
            }
        }

        return false;
    }

    /**
     * 转成字符串
     *
     * @param request request
     * @return requestBodyToString
     */
    private String requestBodyToString(Request request) {
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            // Writes the body into an in-memory buffer, which is then decoded as UTF-8; on
            // IOException a fixed message is logged in place of the body.
            copy.body().writeTo(buffer);

            return buffer.readUtf8();
        } catch (IOException e) {
            return "something error when show requestBody.";
        }
    }
}
