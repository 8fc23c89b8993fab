/*
 * A fragment that collects either an email address or a phone number, plus the verification code
 * sent to it. The host picks the type with setAccountType before the view is built, and
 * onCreateView shows only the matching input group. Each send button checks its field, calls the
 * matching API and, on success, starts a countdown that relabels that button until it can be
 * pressed again. During the email countdown the host RegisterActivity's back navigation is turned
 * off. The host reads the entered values through the getters, after validateInput has applied the
 * same format rules as the send buttons.
 */
package com.cyrero.movetrack.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.SendCodeToPhoneRequest;
import com.cyrero.movetrack.httpservice.requestBody.SendEmailValidCodeRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.SendValidCodeResponse;
import com.cyrero.movetrack.ui.BaseFragment;

import retrofit.client.Response;

public class LinkAccountInputFragment extends BaseFragment implements View.OnClickListener {

    //0:email, 1:phone
    private int accountType = 0;

    private RelativeLayout emailLayout;
    private EditText emailInput;
    private EditText emailCodeInput;
    private TextView emailSendButton;
    private TextView emailNextButton;
    private CheckBox agreeCheckBox;
    private LinearLayout agreeLayout;

    private RelativeLayout phoneLayout;
    private EditText phoneInput;
    private EditText phoneCodeInput;
    private TextView phoneSendButton;

    /**
     * One timer is shared by the email and phone sends. onDestroyView cancels it so that no tick
     * writes to views that are gone.
     */
    private CountDownTimer countDownTimer;

    /**
     * Holds the app's dial code, read at view creation. The phone field is prefilled with it and
     * gets it back whenever the field is emptied.
     */
    private String defaultPhone = "";

    /**
     * Shown after an email code is sent. Only the ok button or the back key closes it, because
     * taps outside the dialog are ignored.
     */
    private void showNoticeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                .setMessage(R.string.tips_textCode)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Handles the shared listener for both send buttons and the next button, dispatching on
        // the id of the clicked view.
        switch (v.getId()) {
            case R.id.get_email_verify_button:
                sendEmailCode();
                break;
            case R.id.get_phone_verify_button:
                sendPhoneCode();
                break;
            case R.id.next_button:
                // Next is forwarded only to a RegisterActivity host. With any other host the click
                // does nothing here.
                if (activity instanceof RegisterActivity)
                    ((RegisterActivity) activity).onNextClicked();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.create_user_input_layout, container, false);

        //email input group
        emailLayout = view.findViewById(R.id.email_layout);
        emailInput = view.findViewById(R.id.email_input);
        emailCodeInput = view.findViewById(R.id.email_verify_input);
        emailSendButton = view.findViewById(R.id.get_email_verify_button);
        emailSendButton.setOnClickListener(this);
        emailNextButton = view.findViewById(R.id.next_button);
        emailNextButton.setOnClickListener(this);

        //agree checkbox group
        agreeCheckBox = view.findViewById(R.id.agree_checkbox);
        agreeLayout = view.findViewById(R.id.agree_layout);
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        //phone input group
        phoneLayout = view.findViewById(R.id.phone_layout);
        // The dial code comes from the app singleton and becomes both the default text and the
        // refill value used below.
        defaultPhone = KidsWatchApp.getInstance().getDialCode();

        phoneInput = view.findViewById(R.id.phone_input);
        phoneInput.setText(defaultPhone);
        // The pattern allows an optional leading plus and from zero to nineteen digits. Partial
        // entries such as "+" therefore match while the user types.
        phoneInput.addTextChangedListener(new RegexTextWatcher("^\\+?[0-9]{0,19}", phoneInput));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Deleting everything puts the dial-code prefix back, so the field never stays
                // blank after an edit.
                if (str.isEmpty()) {
                    phoneInput.setText(defaultPhone);
                }
            }
        });
        phoneCodeInput = view.findViewById(R.id.phone_verify_input);
        phoneSendButton = view.findViewById(R.id.get_phone_verify_button);
        phoneSendButton.setOnClickListener(this);


        // Only 0 shows the email group, and any other value shows the phone group. The choice is
        // read once here, so setAccountType must be called before the view is created to change
        // which group appears.
        if (accountType == 0) {
            emailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        }

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (!input.isEmpty() && input.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                    emailSendButton.setEnabled(true);
                } else {
                    emailSendButton.setEnabled(false);
                }
            }
        });

        // The watcher fires only on later edits, so the initial button state is set once here from
        // any text already present. The phone group has no such watcher: its next stays enabled.
        String input = emailInput.getText().toString();
        if (!TextUtils.isEmpty(input) && input.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
            emailSendButton.setEnabled(true);
        } else {
            emailSendButton.setEnabled(false);
        }

        String code = emailCodeInput.getText().toString();
        if (accountType != 0 || !TextUtils.isEmpty(code) && code.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
            emailNextButton.setEnabled(true);
        } else {
            emailNextButton.setEnabled(false);
        }
        emailCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // The code must have at least four characters to enable next. "123" keeps it
                // disabled and "1234" enables it.
                if (!TextUtils.isEmpty(code) && code.length() > 3) {
                    emailNextButton.setEnabled(true);
                } else {
                    emailNextButton.setEnabled(false);
                }
            }
        });

        // Labels are reset on every view creation. A destroyed view's countdown was already
        // cancelled, so no "resend (n)" text carries over.
        emailSendButton.setText(R.string.btn_getVerificationCode);
        phoneSendButton.setText(R.string.btn_getVerificationCode);

        // Back navigation starts enabled and is turned off only while an email countdown runs.
        setBackEnabled(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The timer is nulled as well as cancelled, so a later email send finds no old timer to
        // cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks the address with the same pattern as the watcher, then disables the button and sends
     * the request. The callback decides when the button comes back.
     */
    private void sendEmailCode() {
        String input = emailInput.getText().toString();
        if (!input.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
            // An empty field and a malformed address get different toasts. Either way no request
            // is sent.
            if (input.isEmpty())
                CommonUtil.showShortToast(getContext(), getString(R.string.hint_emailEmpty));
            else
                CommonUtil.showShortToast(getContext(), getString(R.string.hint_emailFormat));
            return;
        }

        // The button is disabled right away so it cannot be pressed twice while the request is
        // still pending.
        emailSendButton.setEnabled(false);

        SendEmailValidCodeRequestBody requestBody = new SendEmailValidCodeRequestBody(input);
        ApiClient.getApi().sendEmailValidCode(requestBody, new BaseCallback<SendValidCodeResponse>(getContext(), LinkAccountInputFragment.class.getSimpleName()) {
            @Override
            public void onDataReceived(SendValidCodeResponse sendValidCodeResponse) {
                showNoticeDialog();

                // Back stays off until the countdown's onFinish, or until the error and finish
                // callbacks below turn it back on.
                setBackEnabled(false);

                // 90 s countdown with 1 s ticks. The label shows whole seconds: 45500 ms left
                // shows "(45)". A send to an edited address replaces a running countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(1000 * 90, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        emailSendButton.setText(getString(R.string.btn_resendVerificationCode) + "(" + millisUntilFinished / 1000 + ")");
                    }

                    @Override
                    public void onFinish() {
                        setBackEnabled(true);
                        emailSendButton.setText(getString(R.string.btn_getVerificationCode));
                        emailSendButton.setEnabled(true);
                    }
                };
                countDownTimer.start();
            }

            @Override
            public void handleErrorCode(int code, Response httpResponse) {
                // Error code 7 gets the email-already-exists message. Every other code goes to
                // BaseCallback's default handling.
                if (code == 7)
                    CommonUtil.showShortToast(getContext(), getString(R.string.err_emailExists));
                else
                    super.handleErrorCode(code, httpResponse);

                // After an error, both the button and back navigation come back so the user can
                // correct the address and retry.
                emailSendButton.setEnabled(true);
                setBackEnabled(true);
            }

            @Override
            public void onFinished() {
                // This re-enables the send button and back navigation whenever BaseCallback calls
                // it.
                emailSendButton.setEnabled(true);
                setBackEnabled(true);
            }
        });
    }

    /**
     * Phone numbers must have four to nineteen digits, with an optional leading plus. "+123" is
     * rejected and "+1234" is accepted. matches() compares the whole string, so no end anchor is
     * needed.
     */
    private void sendPhoneCode() {
        String input = phoneInput.getText().toString();
        if (!input.matches("^\\+?[0-9]{4,19}")) {
            if (input.isEmpty())
                CommonUtil.showShortToast(getContext(), getString(R.string.tips_enterPhone));
            else
                CommonUtil.showShortToast(getContext(), getContext().getString(R.string.tips_correctPhone));
            return;
        }

        // As with email, the button stays disabled while the request is pending.
        phoneSendButton.setEnabled(false);

        SendCodeToPhoneRequest requestBody = new SendCodeToPhoneRequest(input);
        ApiClient.getApi().sendCodeToPhone(requestBody, new BaseCallback<SendValidCodeResponse>(getContext(), LinkAccountInputFragment.class.getSimpleName()) {
            @Override
            public void onDataReceived(SendValidCodeResponse sendValidCodeResponse) {
                // The phone path confirms with a toast instead of a dialog and leaves back
                // navigation alone.
                CommonUtil.showShortToast(getContext(), getString(R.string.hint_verificationSend));
                // A 30-second countdown with one-second ticks. It is stored in the shared field,
                // so onDestroyView cancels it too.
                countDownTimer = new CountDownTimer(1000 * 30, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        phoneSendButton.setText(getString(R.string.btn_resendVerificationCode) + "(" + millisUntilFinished / 1000 + ")");
                    }

                    @Override
                    public void onFinish() {
                        phoneSendButton.setText(getString(R.string.btn_getVerificationCode));
                        phoneSendButton.setEnabled(true);
                    }
                };
                countDownTimer.start();
            }

            @Override
            public void handleErrorCode(int code, Response httpResponse) {
                if (code == 7)
                    CommonUtil.showShortToast(getContext(), getString(R.string.err_phoneExists));
                else
                    super.handleErrorCode(code, httpResponse);

                // After an error the button is re-enabled so the number can be corrected and sent
                // again.
                phoneSendButton.setEnabled(true);
            }

            @Override
            public void onFinished() {
                phoneSendButton.setEnabled(true);
            }
        });
    }

    /**
     * 0 selects email and any other value selects phone, both here and in validateInput.
     */
    public void setAccountType(int type) {
        accountType = type;
    }

    /**
     * These getters read the live field text, so they only work once onCreateView has run.
     */
    public String getPhone() {
        return phoneInput.getText().toString();
    }

    public String getPhoneCode() {
        return phoneCodeInput.getText().toString();
    }

    /**
     * Runs the same address or number check as the send buttons and shows the same toasts. It also
     * rejects an empty code. Unlike the next-button watcher, this check only requires the code to
     * be non-empty.
     */
    public boolean validateInput() {
        if (accountType == 0) {
            String emailInputText = emailInput.getText().toString();
            String codeInputText = emailCodeInput.getText().toString();

            if (!emailInputText.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                if (emailInputText.isEmpty())
                    CommonUtil.showShortToast(getContext(), getString(R.string.hint_emailEmpty));
                else
                    CommonUtil.showShortToast(getContext(), getString(R.string.hint_emailFormat));
                return false;
            }
            if (codeInputText.isEmpty()) {
                CommonUtil.showShortToast(getContext(), getString(R.string.err_smsCodeEmpty));
                return false;
            }
        } else {
            String phoneInputText = phoneInput.getText().toString();
            String codeInputText = phoneCodeInput.getText().toString();

            if (!phoneInputText.matches("^\\+?[0-9]{4,19}")) {
                if (phoneInputText.isEmpty())
                    CommonUtil.showShortToast(getContext(), getString(R.string.tips_enterPhone));
                else
                    CommonUtil.showShortToast(getContext(), getString(R.string.tips_correctPhone));
                return false;
            }
            if (codeInputText.isEmpty()) {
                CommonUtil.showShortToast(getContext(), getString(R.string.err_smsCodeEmpty));
                return false;
            }
        }

        // Reached only when both the address or number and the code pass for the current type.
        return true;
    }

    public String getEmailCode() {
        return emailCodeInput.getText().toString();
    }

    public String getEmail() {
        return emailInput.getText().toString();
    }

    /**
     * Toggles the host's back navigation. It does nothing when the host is not a RegisterActivity.
     */
    private void setBackEnabled(boolean enabled) {
        if (activity instanceof RegisterActivity) {
            ((RegisterActivity) activity).setBackEnabled(enabled);
        }
    }
}
