/*
 * Holds the email-path inputs until ApiClient.initDomain reports the domain ready. It then sends
 * sendPassword with a body of username and email, two values where the phone path sends three. It
 * passes itself to ResetPasswordCallback, which gives that handler the fragment and activity.
 */
package com.cyrero.movetrack.ui.user;

import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.DomainCallback;
import com.cyrero.movetrack.httpservice.requestBody.SendPasswordRequestBody;

class ResetPasswordDomainCallback implements DomainCallback {
    final ForgotInputInfoFragment fragment;
    final String username;
    final String email;
    final RetrievePasswordActivity activity;

    ResetPasswordDomainCallback(ForgotInputInfoFragment fragment, String username, String email, RetrievePasswordActivity activity) {
        this.fragment = fragment;
        this.username = username;
        this.email = email;
        this.activity = activity;
    }

    @Override
    public void onDomainReady() {
        ApiClient.getApi().sendPassword(new SendPasswordRequestBody(username, email),
                new ResetPasswordCallback(this, fragment.getContext(), "RetrievePassword"));
    }
}
