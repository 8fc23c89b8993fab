/*
 * Routes Retrofit 1 replies by the BaseResponse error_id convention. Subclasses supply
 * onDataReceived and onFinished and may override the two handlers. onFinished is called here only
 * for a null body and for failures, so code needing completion on the other paths must handle it
 * in those methods.
 */
package com.cyrero.movetrack.httpservice;

import android.content.Context;
import android.text.TextUtils;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A reply with error_id 0 goes to onDataReceived; another error_id to handleErrorCode, with
 * lastResponse set first; a failed request (no reply) to handleRetrofitError, then onFinished.
 */
public abstract class BaseCallback<T extends BaseResponse> implements Callback<T> {
    protected final Context context;
    protected final String tag;
    protected T lastResponse;

    public BaseCallback(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public abstract void onDataReceived(T response);

    public abstract void onFinished();

    @Override
    public void success(T body, Response response) {
        // Set before branching so handleErrorCode can read this reply's message; a null body
        // resets it.
        lastResponse = body;
        if (body == null) {
            onFinished();
        } else if (body.getErrorId() == 0) {
            onDataReceived(body);
        } else {
            handleErrorCode(body.getErrorId(), response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        handleRetrofitError(error);
        onFinished();
    }

    public void handleErrorCode(int errorCode, Response response) {
        String message = lastResponse == null ? null : lastResponse.getErrorMsg();
        Logger.warn(tag, "error_id " + errorCode + " " + message);
        if (context != null) {
            // With no message, the server_error string is formatted with the code; a null context
            // only logs.
            CommonUtil.showShortToast(context, TextUtils.isEmpty(message)
                    ? context.getString(R.string.server_error, errorCode) : message);
        }
    }

    public void handleRetrofitError(RetrofitError error) {
        Logger.warn(tag, "request failed: " + error.getMessage());
        // HttpErrorHandler gets every transport failure after logging and before onFinished.
        HttpErrorHandler.handleError(error);
    }
}
