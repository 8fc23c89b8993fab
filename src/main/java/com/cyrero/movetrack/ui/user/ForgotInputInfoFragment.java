/*
 * Collects recovery details and sends them to the server for either the email or the phone path.
 * onCreateView binds both forms and shows one by the activity's retrieve type, and the buttons
 * route through onClick to sendResetEmail, sendVerificationCode or resetPassword. Each sender
 * validates its fields, calls ApiClient.initDomain with the phone or email, and sends its request
 * only from onDomainReady. resetPassword needs a non-empty code, which sendVerificationCode asks
 * the server to send to the phone. On success it stores the returned access token in
 * RetrievePasswordActivity and advances; the email path hands off to ResetPasswordDomainCallback.
 */
package com.cyrero.movetrack.ui.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.DomainCallback;
import com.cyrero.movetrack.httpservice.requestBody.SendCodeToPhoneRequest;
import com.cyrero.movetrack.httpservice.requestBody.SendPasswordRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.SendPasswordResponse;
import com.cyrero.movetrack.httpservice.responseBody.SendValidCodeResponse;
import com.cyrero.movetrack.ui.BaseFragment;

import retrofit.client.Response;

/**
 * Password recovery input screen holding two forms in one layout: username plus email, or
 * username, phone and verification code. The host activity's retrieve type picks the form, so the
 * host must be a RetrievePasswordActivity.
 */
public class ForgotInputInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Email form: usernameField and emailField feed sendResetEmail, which emailSubmitButton
     * triggers.
     */
    private RelativeLayout emailLayout;
    private EditText usernameField;
    private EditText emailField;
    private TextView emailSubmitButton;

    /**
     * Phone form: usernameFieldAlt and phoneField are read by both sendVerificationCode and
     * resetPassword, so both send the same username and phone. sendCodeButton stays disabled while
     * a code request or its countdown is running.
     */
    private RelativeLayout phoneLayout;
    private EditText usernameFieldAlt;
    private EditText phoneField;
    private EditText verificationCodeField;
    private TextView sendCodeButton;
    private TextView resetPasswordButton;

    /**
     * Dial code put back into phoneField whenever the field is emptied; onCreateView sets it from
     * the app instance.
     */
    private String defaultPhone = "";

    /**
     * Running resend countdown, or null. Only a successful code request made while resumed starts
     * it, and onPause cancels and clears it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onClick(View v) {
        // The button id decides which request runs; any other id does nothing.
        switch (v.getId()) {
            case R.id.send_verification_btn:
                sendVerificationCode();
                break;
            case R.id.send_reset_btn:
                sendResetEmail();
                break;
            case R.id.reset_password_btn:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_input_info, container, false);

        emailLayout = view.findViewById(R.id.email_layout);

        usernameField = view.findViewById(R.id.username);
        // While typing, this pattern accepts 0 to 16 letters, digits, dots, underscores and
        // hyphens, so a partly typed name still fits. The 8-to-16 length is checked only when a
        // request is sent.
        usernameField.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", usernameField));

        emailField = view.findViewById(R.id.email);
        // Accepts any run of letters, digits, underscores, dots, at signs and hyphens;
        // sendResetEmail checks the full email shape.
        emailField.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9_\\.@-]*", emailField));

        emailSubmitButton = view.findViewById(R.id.send_reset_btn);
        emailSubmitButton.setOnClickListener(this);

        phoneLayout = view.findViewById(R.id.phone_layout);

        usernameFieldAlt = view.findViewById(R.id.username2);
        usernameFieldAlt.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", usernameFieldAlt));

        defaultPhone = KidsWatchApp.getInstance().getDialCode();
        phoneField = view.findViewById(R.id.phone);
        phoneField.setText(defaultPhone);
        // An optional leading plus, then up to 19 digits; on submit at least 4 digits are
        // required.
        phoneField.addTextChangedListener(new RegexTextWatcher("^\\+?[0-9]{0,19}", phoneField));
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restore the default dial code when the field is cleared
                if(s.toString().isEmpty()){
                    phoneField.setText(defaultPhone);
                }
            }
        });
        
        verificationCodeField = view.findViewById(R.id.verification_code);

        sendCodeButton = view.findViewById(R.id.send_verification_btn);
        sendCodeButton.setOnClickListener(this);

        resetPasswordButton = view.findViewById(R.id.reset_password_btn);
        resetPasswordButton.setOnClickListener(this);

        // Type 1 shows the email form and any other type shows the phone form.
        if (((RetrievePasswordActivity) activity).getRetrieveType() == 1) {
            emailLayout.setVisibility(View.VISIBLE);
            emailSubmitButton.setVisibility(View.VISIBLE);

            phoneLayout.setVisibility(View.GONE);
            resetPasswordButton.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.GONE);
            emailSubmitButton.setVisibility(View.GONE);

            phoneLayout.setVisibility(View.VISIBLE);
            resetPasswordButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Cancelling here stops the countdown ticks from updating the button while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A countdown cancelled in onPause never reaches onFinish, so the button is re-enabled and
        // relabelled here instead.
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(R.string.send);
    }

    /**
     * Final submit on the phone path. It checks the username, the phone and the non-empty code in
     * that order and shows only the first failing message. It then shows the activity's overlay
     * and sends all three values.
     */
    private void resetPassword() {
        final String phone = phoneField.getText().toString();
        final String username = usernameFieldAlt.getText().toString();
        if (username.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.username_not_empty));
            return;
        }
        // Example: "kid.user1" (9 characters) passes; "kid1" fails with the format message.
        if (!username.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")) {
            CommonUtil.showShortToast(getContext(), getString(R.string.username_format_message));
            return;
        }
        if (phone.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.phone_not_empty));
            return;
        }
        // Example: "+4412345" passes; a field holding only a short dial code such as "+44" fails,
        // because at least 4 digits must follow the optional plus.
        if (!phone.matches("^\\+?[0-9]{4,19}")) {
            CommonUtil.showShortToast(getContext(), getString(R.string.phone_format_message));
            return;
        }
        final String code = verificationCodeField.getText().toString();
        if (code.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.verification_code_not_empty));
            return;
        }

        final RetrievePasswordActivity retrieveActivity = (RetrievePasswordActivity) activity;
        retrieveActivity.showContainer();

        // initDomain receives the phone, and the request is made only once onDomainReady fires.
        ApiClient.initDomain(phone, new DomainCallback() {
            @Override
            public void onDomainReady() {
                ApiClient.getApi().sendPassword(new SendPasswordRequestBody(username, phone, code),
                        new BaseCallback<SendPasswordResponse>(getContext(), "RetrievePassword") {
                            @Override
                            public void onDataReceived(SendPasswordResponse response) {
                                // The returned access_token is stored as the user account before
                                // the next step is shown; ForgotInputNewFragment reads it for its
                                // changePassword call.
                                retrieveActivity.hideContainer();
                                retrieveActivity.setUserAccount(response.access_token);
                                retrieveActivity.showNextStep();
                            }

                            @Override
                            public void onFinished() {
                                // Unlike the error handler below, this path also shows the generic
                                // oops toast.
                                CommonUtil.showShortToast(context, context.getString(R.string.oops));
                                retrieveActivity.hideContainer();
                            }

                            @Override
                            public void handleErrorCode(int code, Response response) {
                                // Code 5 on the "phone" or "vcode" field gets its own toast, and
                                // code 5 on any other field shows no toast. Every other code goes
                                // to the base handler, and the overlay is hidden in all cases.
                                if (code == 5) {
                                    if (lastResponse.getErrorField().equals("phone")) {
                                        CommonUtil.showShortToast(context, context.getString(R.string.phone_not_exist));
                                    } else if (lastResponse.getErrorField().equals("vcode")) {
                                        CommonUtil.showShortToast(context, context.getString(R.string.verification_code_invalid));
                                    }
                                } else {
                                    super.handleErrorCode(code, response);
                                }
                                retrieveActivity.hideContainer();
                            }
                        });
            }
        });
    }

    /**
     * First step on the phone path: the same username and phone checks as resetPassword, without
     * the code. On success the button stays disabled through a 30 second countdown.
     */
    private void sendVerificationCode() {
        final String phone = phoneField.getText().toString();
        final String username = usernameFieldAlt.getText().toString();
        if (username.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.username_not_empty));
            return;
        }
        if (!username.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")) {
            CommonUtil.showShortToast(getContext(), getString(R.string.username_format_message));
            return;
        }
        if (phone.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.phone_not_empty));
            return;
        }
        if (!phone.matches("^\\+?[0-9]{4,19}")) {
            CommonUtil.showShortToast(getContext(), getString(R.string.phone_format_message));
            return;
        }

        // handleErrorCode, onFinished and the countdown's onFinish each re-enable the button.
        sendCodeButton.setEnabled(false);

        // The code goes to the server that the reset below resolves from the phone, so that it is
        // valid there.
        ApiClient.initDomain(phone, new DomainCallback() {
            @Override
            public void onDomainReady() {
                ApiClient.getApi().sendCodeToPhone(new SendCodeToPhoneRequest(phone, username),
                        new BaseCallback<SendValidCodeResponse>(getContext(), "RetrievePassword") {
                            @Override
                            public void onDataReceived(SendValidCodeResponse response) {
                                // An answer that comes after onPause starts no countdown, since
                                // onPause would not cancel it; onResume resets the button instead.
                                if (!isResumed()) return;
                                // 30000 ms in total with a tick every 1000 ms. For example, with
                                // 12400 ms left the label reads the resend text followed by (12),
                                // because the integer division drops the remainder.
                                countDownTimer = new CountDownTimer(30000, 1000){
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        sendCodeButton.setText(getString(R.string.resend) + "(" + millisUntilFinished / 1000 + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        sendCodeButton.setText(getString(R.string.send));
                                        sendCodeButton.setEnabled(true);
                                    }
                                }.start();
                            }

                            @Override
                            public void handleErrorCode(int code, Response response) {
                                // Codes 5 and 6 on either the "phone" or the "username" field both
                                // show the same phone-not-exist toast. The toasts take the
                                // callback's context, which an answer after back still has.
                                if (code == 5 || code == 6) {
                                    if (lastResponse.getErrorField().equals("phone") || lastResponse.getErrorField().equals("username")) {
                                        CommonUtil.showShortToast(context, context.getString(R.string.phone_not_exist));
                                    }
                                } else {
                                    super.handleErrorCode(code, response);
                                }

                                // Re-enabled after any error code, whether or not a toast was
                                // shown.
                                sendCodeButton.setEnabled(true);
                            }

                            @Override
                            public void onFinished() {
                                sendCodeButton.setEnabled(true);
                            }
                        });
            }
        });
    }

    /**
     * Email path: only the email is checked. The username is sent as typed, even when empty, and
     * the request itself is built in ResetPasswordDomainCallback.
     */
    private void sendResetEmail() {
        String username = usernameField.getText().toString();
        final String email = emailField.getText().toString();
        if (email.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.email_not_empty));
            return;
        }
        String emailPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (!email.matches(emailPattern)) {
            CommonUtil.showShortToast(getContext(), getString(R.string.email_format_message));
            return;
        }

        final RetrievePasswordActivity retrieveActivity = (RetrievePasswordActivity) this.activity;
        retrieveActivity.showContainer();
        // The username, email and activity travel in the callback, so the response handler can
        // still reach the fragment and activity after initDomain completes.
        ApiClient.initDomain(email, new ResetPasswordDomainCallback(this, username, email, retrieveActivity));
    }
}
