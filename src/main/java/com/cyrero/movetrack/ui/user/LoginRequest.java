/*
 * Sends the login request once ApiClient has a domain ready, building the body from the held
 * credentials plus the device info.
 */
package com.cyrero.movetrack.ui.user;

import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.DomainCallback;
import com.cyrero.movetrack.httpservice.requestBody.LoginRequestBody;

/**
 * Holds the credentials until the server domain is known, then sends the login. fbId is null for
 * a form login.
 */
class LoginRequest implements DomainCallback {
    final LoginFragment loginFragment;
    final String accountName;
    final String password;
    final String fbId;

    LoginRequest(LoginFragment loginFragment, String accountName, String password, String fbId) {
        this.loginFragment = loginFragment;
        this.accountName = accountName;
        this.password = password;
        this.fbId = fbId;
    }

    /**
     * The callback gets this request so it can reach the fragment and the typed account name; the
     * fragment's class name serves as its log tag.
     */
    @Override
    public void onDomainReady() {
        ApiClient.getApi().loginUser(
                new LoginRequestBody(accountName, password, fbId, CommonUtil.getDeviceInfo()),
                new LoginResponseCallback(this, loginFragment.getContext(),
                        LoginFragment.
                                class.
                                getSimpleName()));
    }
}
