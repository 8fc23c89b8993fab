/*
 * Routes the login response back to LoginFragment. Data goes to handleLoginResponse with the
 * account name the user entered, and the buttons and progress layer are restored when the call
 * ends or fails.
 */
package com.cyrero.movetrack.ui.user;

import android.content.Context;
import android.view.View;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.RegisterOrLoginResponse;

import retrofit.client.Response;

class LoginResponseCallback extends BaseCallback<RegisterOrLoginResponse> {
    final LoginRequest loginRequest;

    LoginResponseCallback(LoginRequest loginRequest, Context context, String logTag) {
        super(context, logTag);
        this.loginRequest = loginRequest;
    }

    @Override
    public void onDataReceived(RegisterOrLoginResponse response) {
        // The name comes from the request, not from the response.
        loginRequest.loginFragment.handleLoginResponse(loginRequest.accountName, response);
    }

    @Override
    public void onFinished() {
        loginRequest.loginFragment.loginButton.setEnabled(true);
        loginRequest.loginFragment.registerButton.setEnabled(true);
        loginRequest.loginFragment.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void handleErrorCode(int errorCode, Response response) {
        // Error 6 shows the invalid-username message and 5 the disabled-account message; other
        // codes fall to BaseCallback's handling. Each path then re-enables both buttons and hides
        // the progress layer, the same reset as onFinished.
        if (errorCode==6) {
            CommonUtil.showShortToast(loginRequest.loginFragment.getContext(),
                    loginRequest.loginFragment.getString(R.string.login_err_USERNAME_INVALID));
        } else if (errorCode==5) {
            CommonUtil.showShortToast(loginRequest.loginFragment.getContext(),
                    loginRequest.loginFragment.getString(R.string.login_account_disabled));

        } else {
            super.handleErrorCode(errorCode, response);
        }
        loginRequest.loginFragment.loginButton.setEnabled(true);
        loginRequest.loginFragment.registerButton.setEnabled(true);
        loginRequest.loginFragment.progressLayout.setVisibility(View.GONE);

    }
}
