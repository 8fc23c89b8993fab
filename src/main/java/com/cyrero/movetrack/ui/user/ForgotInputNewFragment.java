/*
 * Last recovery step: takes the new password twice and sends it with the account token kept by
 * RetrievePasswordActivity. The submit listener validates locally and calls submitNewPassword.
 * That method shows the activity's overlay, calls changePassword and, on success, shows the
 * password-changed dialog. All three response handlers hide the overlay.
 */
package com.cyrero.movetrack.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.ChangePasswordRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.BaseFragment;

import retrofit.client.Response;

public class ForgotInputNewFragment extends BaseFragment {
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    private TextView submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_input_password, container, false);

        newPasswordField = view.findViewById(R.id.password);
        // Both fields use the same 0-to-16 character pattern while typing; the 8-to-16 minimum is
        // enforced on submit.
        newPasswordField.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", newPasswordField));
        confirmPasswordField = view.findViewById(R.id.confirm_password);
        confirmPasswordField.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", confirmPasswordField));

        submitButton = view.findViewById(R.id.submit_new_password_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // The format is checked before the match. So "abc" typed twice gets the format
                // message, while "abcd1234" and "abcd1235" get the mismatch message.
                if (!password.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")) {
                    CommonUtil.showShortToast(getContext(), getString(R.string.password_format_message));
                    return;
                }
                if (!password.equals(confirmPassword)) {
                    CommonUtil.showShortToast(getContext(), getString(R.string.password_no_match));
                    return;
                }
                submitNewPassword(password);
            }
        });

        return view;
    }

    private void submitNewPassword(final String password) {
        final RetrievePasswordActivity retrieveActivity = (RetrievePasswordActivity) activity;
        retrieveActivity.showContainer();

        // The account is the access token that ForgotInputInfoFragment stored after a successful
        // phone reset. Unlike the earlier steps, no initDomain call runs first here.
        String userAccount = retrieveActivity.getUserAccount();
        ApiClient.getApi().changePassword(new ChangePasswordRequestBody("", password, userAccount),
                new BaseCallback<BaseResponse>(getContext(), "RetrievePassword") {
                    @Override
                    public void onDataReceived(BaseResponse response) {
                        retrieveActivity.hideContainer();
                        retrieveActivity.showMessageDialog(getString(R.string.password_changed), getString(R.string.password_changed_dialog_content));
                    }

                    @Override
                    public void handleErrorCode(int code, Response response) {
                        // No code gets special handling here; the base handler deals with it
                        // before the overlay is hidden.
                        super.handleErrorCode(code, response);
                        retrieveActivity.hideContainer();
                    }

                    @Override
                    public void onFinished() {
                        retrieveActivity.hideContainer();
                    }
                });
    }
}
