/*
 * Changes the account email in two steps: first request a code sent to the new address, then
 * submit that address with the code and the current password. The send_code tap checks the format
 * and disables the button; a successful request shows a tip dialog and starts a 90-second
 * countdown that re-enables it. Submit validates the address, the password and the code locally
 * before calling changeEmail. On success it posts the new address on the app bus and leaves the
 * page. The success and finish callbacks check isAdded before touching the UI, since a reply can
 * come after the page is gone.
 */
package com.cyrero.movetrack.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.ChangeEmailRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SendEmailValidCodeRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.SendValidCodeResponse;
import com.cyrero.movetrack.ui.BaseFragment;

import retrofit.client.Response;

public class ChangeEmailFragment extends BaseFragment implements View.OnClickListener{

    private EditText newEmailInput, validCodeInput, passwordInput;
    private TextView sendCodeButton, submitButton;

    /**
     * Created on the first successful code request and reused after that. onDestroyView cancels
     * and clears it.
     */
    private CountDownTimer resendTimer = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                String email = newEmailInput.getText().toString();
                // Disabled before validation so a second tap cannot start another request; each
                // failure path below re-enables it.
                sendCodeButton.setEnabled(false);

                if (email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                    ApiClient.getApi().sendEmailValidCode(new SendEmailValidCodeRequestBody(email), new BaseCallback<SendValidCodeResponse>(getContext(),ChangeEmailFragment.class.getSimpleName()) {

                        @Override
                        public void onDataReceived(SendValidCodeResponse data) {
                            if(isAdded()) {
                                showTipDialog();
                                // The countdown starts only after the server accepted the request,
                                // so the button stays disabled until the countdown ends.
                                startResendCountdown();
                            }
                        }

                        @Override
                        public void onFinished() {
                            if(isAdded()) {
                                CommonUtil.showShortToast(getContext(), getString(R.string.err_email_have_been_registered));
                                // Re-enabled so the user can request a code again right away.
                                sendCodeButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void handleErrorCode(int errorCode, Response response) {
                            super.handleErrorCode(errorCode, response);
                            // The base class reports the error first; the button is then
                            // re-enabled so a new code can be requested.
                            sendCodeButton.setEnabled(true);
                        }
                    });
                } else {
                    CommonUtil.showShortToast(activity.getApplicationContext(), getString(R.string.get_error_email_format));
                    sendCodeButton.setEnabled(true);
                }
                break;

            case R.id.change_email_submit:
                email = newEmailInput.getText().toString();
                final String validCode = validCodeInput.getText().toString();
                String password = passwordInput.getText().toString();

                if(!email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                    CommonUtil.showShortToast(activity.getApplicationContext(), getString(R.string.get_error_email_format));
                    return;
                }

                // Requires 8 to 16 letters, digits, dots, underscores or hyphens. Example: a
                // 7-character password is accepted while typing but rejected here.
                if(!password.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")) {
                    CommonUtil.showShortToast(activity.getApplicationContext(), getString(R.string.err_password_format));
                    return;
                }

                // The code is only checked for being non-empty; whether it is correct is left to
                // the server.
                if(validCode.isEmpty()) {
                    CommonUtil.showShortToast(activity.getApplicationContext(), getString(R.string.please_enter_valid_code));
                    return;
                }

                // Copied to a final local so the anonymous callback can capture it, because email
                // is reassigned within this method.
                final String newEmail=email;
                ApiClient.getApi().changeEmail(new ChangeEmailRequestBody(email, validCode, KidsWatchApp.getInstance().getAccessToken(), password), new BaseCallback<BaseResponse>(activity,ChangeEmailFragment.class.getSimpleName()) {

                    @Override
                    public void onDataReceived(BaseResponse data) {
                        // Posted under the label AccountFragment matches to refresh its email
                        // text, also once this page has been left.
                        KidsWatchApp.getInstance().getBus().post(new TaggedValue(newEmail, "ACCOUNT_CHANGE_EMAIL"));
                        if(isAdded()) {
                            CommonUtil.showShortToast(getContext(), getString(R.string.change_email_succeeded));
                            // Leaves the page through the activity's back handling, which pops
                            // this back stack entry.
                            activity.onBackPressed();
                        }
                    }

                    @Override
                    public void onFinished() {
                        if(isAdded()) CommonUtil.showShortToast(getContext(), getString(R.string.change_email_failed));
                    }

                    @Override
                    public void handleErrorCode(int errorCode, Response response) {
                        // A server error with id 5 on the password field gets its own long toast;
                        // every other error goes to the base class.
                        if (lastResponse.getErrorId() == 5 && lastResponse.getErrorField().equals("password")) {
                            CommonUtil.showLongToast(context, context.getString(R.string.err_change_phone_or_email));
                        } else {
                            super.handleErrorCode(errorCode, response);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_email, container, false);

        newEmailInput = rootView.findViewById(R.id.new_email_input);
        // RegexTextWatcher checks this field against letters, digits, underscore, dot, @ and
        // hyphen, with no length limit.
        newEmailInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9_\\.@-]*", newEmailInput));
        submitButton = rootView.findViewById(R.id.change_email_submit);
        submitButton.setOnClickListener(this);
        sendCodeButton = rootView.findViewById(R.id.send_code);
        sendCodeButton.setOnClickListener(this);
        validCodeInput = rootView.findViewById(R.id.valid_code_input);
        passwordInput = rootView.findViewById(R.id.password_input);
        // The pattern caps the length at 16 with no minimum, so the 8-character minimum is checked
        // only on submit.
        passwordInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", passwordInput));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelled along with the view so that onTick and onFinish no longer write to the button
        // of a destroyed layout.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroyView();
    }
    /**
     * 开始倒计时 重新发送验证码
     * */
    private void startResendCountdown(){
        try {
            if (resendTimer == null) {
                // Runs 90 seconds and ticks every second. The division truncates, so 45500 ms left
                // shows the send_code text followed by "(45)".
                resendTimer = new CountDownTimer(90 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendCodeButton.setText(getString(R.string.send_code) + "(" + millisUntilFinished / 1000 + ")");
                    }
                    @Override
                    public void onFinish() {
                        sendCodeButton.setText(getString(R.string.send_code));
                        sendCodeButton.setEnabled(true);
                    }
                };
            }
            // Start is skipped if the fragment is no longer added; any exception during creation
            // or start is printed and swallowed.
            if(isAdded()) resendTimer.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showTipDialog(){
        AlertDialog tipDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                .setMessage(R.string.email_validcode_has_been_sent)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Touching outside the dialog does not close it; the ok button dismisses it.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }
}
