/*
 * Handles the server's answer to the email-path reset for ResetPasswordDomainCallback. Through
 * that request object it reaches the fragment for strings and context, and the activity for the
 * overlay and dialog. Success shows a dialog rather than advancing, and every handler hides the
 * overlay.
 */
package com.cyrero.movetrack.ui.user;

import android.content.Context;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.SendPasswordResponse;

import retrofit.client.Response;

class ResetPasswordCallback extends BaseCallback<SendPasswordResponse> {
    final ResetPasswordDomainCallback resetRequest;

    ResetPasswordCallback(ResetPasswordDomainCallback resetRequest, Context context, String tag) {
        super(context, tag);
        this.resetRequest = resetRequest;
    }

    @Override
    public void onDataReceived(SendPasswordResponse response) {
        resetRequest.activity.hideContainer();
        resetRequest.activity.showMessageDialog(resetRequest.fragment.getString(R.string.send_password_success), resetRequest.fragment.getString(R.string.send_password_success_dialog));
    }

    @Override
    public void onFinished() {
        resetRequest.activity.hideContainer();
    }

    @Override
    public void handleErrorCode(int code, Response response) {
        // Only code 5 on the "email" field gets the email-not-exist toast. Code 5 on any other
        // field, like any other code, goes to the base handler.
        if (code == 5 && lastResponse.getErrorField().equals("email")) {
            CommonUtil.showShortToast(resetRequest.fragment.getContext(), resetRequest.fragment.getString(R.string.email_not_exist));
        } else {
            super.handleErrorCode(code, response);
        }
        resetRequest.activity.hideContainer();
    }
}
