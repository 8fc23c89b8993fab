/*
 * Collects a username, password and password confirmation for registration and enables the host
 * activity's next button only while all three pass their checks. Text watchers and the focus
 * handler set the usernameValid, passwordValid and confirmValid flags, and each change goes
 * through updateSubmitState to RegisterActivity.setNextEnabled. Username availability is asked of
 * the server through getUserInfo: a data response is treated as a taken name, and error code 6 as
 * a free one, which is then remembered in checkedUsername. submit re-runs the checks and returns
 * true only for a name already confirmed free. Otherwise it starts the server check and reports
 * success later by posting CodeEvent(2) on the app bus. Tapping the agreement link posts
 * CodeEvent(3).
 */
package com.cyrero.movetrack.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.common.utils.PasswordRules;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.GetUserInfoResponse;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;

import retrofit.client.Response;

public class RegisterActivityFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private View rootView;

    private EditText usernameEdit;

    private TextView usernameStatus;

    private ImageView usernameOkIcon;

    private ImageView usernameErrorIcon;

    private EditText passwordEdit;

    private TextView passwordStatus;

    private ImageView passwordShowIcon;

    private ImageView passwordHideIcon;

    private EditText confirmEdit;

    private TextView confirmStatus;

    private ImageView confirmShowIcon;

    private ImageView confirmHideIcon;

    private CheckBox agreeCheck;

    private TextView agreeText;

    /**
     * Last username the server treated as free. It starts empty, and an empty name already fails
     * the 8-to-16 pattern before any server check.
     */
    private String checkedUsername = "";

    /**
     * Set true when the name passes the format check on focus loss, even before the server
     * answers. It is set false again on any edit or when the name is found taken.
     */
    private boolean usernameValid = false;

    private boolean passwordValid = false;

    private boolean confirmValid = false;


    /**
     * Each icon click swaps the visible icon in its show/hide pair so only one of the two shows,
     * and changes the matching field's input type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.passwordShowIcon:
                passwordShowIcon.setVisibility(View.GONE);
                passwordHideIcon.setVisibility(View.VISIBLE);
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            case R.id.passwordHideIcon:
                passwordShowIcon.setVisibility(View.VISIBLE);
                passwordHideIcon.setVisibility(View.GONE);
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            case R.id.confirmShowIcon:
                confirmShowIcon.setVisibility(View.GONE);
                confirmHideIcon.setVisibility(View.VISIBLE);
                confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            case R.id.confirmHideIcon:
                confirmShowIcon.setVisibility(View.VISIBLE);
                confirmHideIcon.setVisibility(View.GONE);
                confirmEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_activity, container, false);

        // Init input fields
        usernameEdit = rootView.findViewById(R.id.usernameEdit);
        // Hands RegexTextWatcher a pattern of letters, digits, dot, underscore and hyphen with a
        // length of 0 to 16. The 0 lower bound leaves room for partial input while typing; the
        // 8-character minimum is checked only on focus loss and in submit.
        usernameEdit.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", usernameEdit));
        usernameEdit.setOnFocusChangeListener(this);
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Every edit clears both username icons and resets the status text to its neutral
            // color. The name counts as unchecked until the field loses focus and checks it.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                usernameValid = false;
                usernameOkIcon.setVisibility(View.GONE);
                usernameErrorIcon.setVisibility(View.GONE);
                usernameStatus.setText(R.string.register_check_username_error_please_retype);
                usernameStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.blueGrey));
                // Edits can only disable the next button here; enabling waits for the focus-loss
                // check or the server reply.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        usernameStatus = rootView.findViewById(R.id.usernameStatus);
        usernameOkIcon = rootView.findViewById(R.id.usernameOkIcon);
        usernameErrorIcon = rootView.findViewById(R.id.usernameErrorIcon);

        passwordEdit = rootView.findViewById(R.id.passwordEdit);
        // The same character rule as the username field. The password gets no server check, only
        // the format and PasswordRules checks on focus loss.
        passwordEdit.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", passwordEdit));
        passwordEdit.setOnFocusChangeListener(this);
        passwordStatus = rootView.findViewById(R.id.passwordStatus);
        passwordShowIcon = rootView.findViewById(R.id.passwordShowIcon);
        passwordShowIcon.setOnClickListener(this);
        passwordHideIcon = rootView.findViewById(R.id.passwordHideIcon);
        passwordHideIcon.setOnClickListener(this);

        confirmEdit = rootView.findViewById(R.id.confirmEdit);
        confirmEdit.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", confirmEdit));
        confirmEdit.setOnFocusChangeListener(this);
        // Compares against the password on each confirm keystroke. Editing the password afterwards
        // does not re-run this: with both set to "abcdefgh", changing the password to "abcdefgx"
        // leaves confirmValid true until the confirm field is edited or loses focus.
        confirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                    confirmValid = true;
                    confirmStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.blueGrey));
                    confirmStatus.setText(R.string.register_confirm_password_status);
                } else {
                    confirmValid = false;
                    confirmStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    confirmStatus.setText(R.string.register_error_confirm_password);
                }
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        confirmStatus = rootView.findViewById(R.id.confirmStatus);
        confirmShowIcon = rootView.findViewById(R.id.confirmShowIcon);
        confirmShowIcon.setOnClickListener(this);
        confirmHideIcon = rootView.findViewById(R.id.confirmHideIcon);
        confirmHideIcon.setOnClickListener(this);

        agreeCheck = rootView.findViewById(R.id.agreeCheck);
        agreeText = rootView.findViewById(R.id.agreeText);


        String prefixText = getString(R.string.protocol_agree_prefix);
        String linkText = getString(R.string.copyright_link_register_url_prefix);
        // The link text starts one character after the prefix because of the joining space. For a
        // 10-character prefix, the color span covers indices 0 to 10, the space sits at 10 and the
        // link span starts at 11.
        int splitIndex = prefixText.length();

        SpannableStringBuilder ssb = new SpannableStringBuilder(prefixText + " " + linkText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blueGrey));
        ClickableSpan linkSpan = new ClickableSpan() {

            @Override
            public void onClick(View v) {
                // Only posts the event; whatever shows the linked page subscribes to the bus
                // elsewhere.
                KidsWatchApp.getInstance().getBus().post(new CodeEvent(3));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.blueGrey));  //设置文字颜色
                ds.setUnderlineText(true);  //设置下划线
            }
        };
        ssb.setSpan(colorSpan, 0, splitIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(linkSpan, splitIndex + 1, splitIndex + linkText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        agreeText.setText(ssb);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());

        // Lets a tap on the agreement text toggle the checkbox, as if the checkbox itself were
        // tapped.
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheck.setChecked(!agreeCheck.isChecked());
            }
        });

        LinearLayout fragmentsLayout = rootView.findViewById(R.id.fragmentsLayout);

        return rootView;
    }

    /**
     * On gaining focus only the confirm field changes, reset to its neutral hint. On losing focus
     * the field's full check runs and sets its validity flag.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Logger.debug("RegisterActivityFrag", "onFocusChange hasFocus=" + hasFocus);
            switch (v.getId()) {
                case R.id.confirmEdit:
                    confirmStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.blueGrey));
                    confirmStatus.setText(R.string.register_confirm_password_status);
                    break;

            }
            updateSubmitState();
            // Returns early so the update at the end of the method runs only on the focus-loss
            // path.
            return;
        } else {
            switch (v.getId()) {
                case R.id.usernameEdit:
                    String username = usernameEdit.getText().toString();
                    // Requires 8 to 16 allowed characters: "abc" fails on length, while
                    // "john.doe_1" (10 characters) passes.
                    if (!username.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")) {
                        usernameValid = false;
                        usernameOkIcon.setVisibility(View.GONE);
                        usernameErrorIcon.setVisibility(View.VISIBLE);
                        usernameStatus.setText(R.string.register_check_username_error_please_retype);
                        usernameStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.blueGrey));
                    } else {
                        // Marks the name valid before the server replies. checkUsernameAvailable
                        // may later set it false if the name is taken.
                        usernameValid = true;
                        // Skips the request when this exact name was already confirmed free, so
                        // moving focus in and out does not query the server again.
                        if (!username.equals(checkedUsername)) {
                            checkUsernameAvailable(username, false);
                        }
                    }
                    break;

                case R.id.passwordEdit:
                    String password = passwordEdit.getText().toString();
                    // The password must match the pattern, and both PasswordRules checks must
                    // return false.
                    if (!password.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")
                            || PasswordRules.hasWeakPattern(password)
                            || PasswordRules.hasSimplePattern(password)) {
                        passwordValid = false;
                        passwordStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        passwordStatus.setText(R.string.register_error_password);
                    } else {
                        passwordValid = true;
                        passwordStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.blueGrey));
                        passwordStatus.setText(R.string.register_error_password);
                    }
                    break;

                case R.id.confirmEdit:

                    // Re-checks the match on focus loss, which picks up password edits made after
                    // the confirm field was last typed in.
                    if (passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                        confirmValid = true;
                        confirmStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.blueGrey));
                        confirmStatus.setText(R.string.register_confirm_password_status);
                    } else {
                        confirmValid = false;
                        confirmStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        confirmStatus.setText(R.string.register_error_confirm_password);
                    }
                    break;
            }
        }
        updateSubmitState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button each time the fragment resumes. All flags start false, so the
        // button starts disabled.
        updateSubmitState();
    }

    private void updateSubmitState() {
        // The agreement checkbox is not part of this state; submit checks it separately.
        if (usernameValid && passwordValid && confirmValid) {
            updateActivityButton(true);
        } else {
            updateActivityButton(false);
        }
    }

    private void dismissInput() {
        // Clearing focus fires onFocusChange(false) on whichever field held focus, so that field's
        // check runs once more before the keyboard is hidden.
        usernameEdit.clearFocus();
        passwordEdit.clearFocus();
        confirmEdit.clearFocus();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }


    /**
     * Runs its checks in order (agreement, username format, password format, confirmation match,
     * server availability) and stops at the first failure, marking that field's status. A false
     * return does not always mean failure: for a name not yet checked, success arrives later as
     * CodeEvent(2).
     */
    public boolean submit() {
        if (!agreeCheck.isChecked()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.register_disagree_alert));
            return false;
        }

        //judge if satisfied format or not
        String username = usernameEdit.getText().toString();
        if (!username.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")) {
            usernameOkIcon.setVisibility(View.GONE);
            usernameErrorIcon.setVisibility(View.VISIBLE);
            usernameStatus.setText(R.string.register_check_username_error_please_retype);
            usernameStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.blueGrey));
            return false;
        }

        String password = passwordEdit.getText().toString();
        if (!password.matches("[a-zA-Z0-9\\.\\_\\-]{8,16}")) {
            passwordStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            passwordStatus.setText(R.string.register_error_password);
            return false;
        }

        if (!password.equals(confirmEdit.getText().toString())) {
            confirmStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            confirmStatus.setText(R.string.register_error_confirm_password);
            return false;
        }


        if (!username.equals(checkedUsername)) {
            // Starts the asynchronous check in submit mode and falls through to return false. The
            // caller must wait for the bus event rather than rely on this return value.
            checkUsernameAvailable(username, true);
        } else {
            // The name was already confirmed free, so no request is needed and the form can
            // proceed at once.
            dismissInput();
            return true;
        }

        return false;
    }

    /**
     * Reads the field's current text at call time, not a value saved at validation.
     */
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public String getUsername() {
        return usernameEdit.getText().toString();
    }

    /**
     * activity comes from BaseFragment. If the host is not a RegisterActivity, the validity result
     * is simply not shown anywhere.
     */
    private void updateActivityButton(boolean isEnabled) {
        if (activity instanceof RegisterActivity) {
            ((RegisterActivity) activity).setNextEnabled(isEnabled);
        }
    }

    /**
     * With requestIfUnavailable true (submit mode) it shows a loading dialog, posts CodeEvent(2)
     * when the name is free and clears input focus afterwards. With false (focus-loss mode) it
     * only updates the status views and flags.
     */
    private void checkUsernameAvailable(final String username, final boolean requestIfUnavailable) {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());

        if (requestIfUnavailable) loadingDialog.show();

        ApiClient.getApi().getUserInfo("", username, new BaseCallback<GetUserInfoResponse>(getContext(), RegisterActivityFragment.class.getSimpleName()) {
            @Override
            public void onDataReceived(GetUserInfoResponse response) {
                usernameOkIcon.setVisibility(View.GONE);
                usernameErrorIcon.setVisibility(View.VISIBLE);
                usernameStatus.setText(R.string.an_account_is_already_registered);
                usernameStatus.setTextColor(ContextCompat.getColor(RegisterActivityFragment.this.getContext(), R.color.red));
                if (requestIfUnavailable)
                    loadingDialog.hide();
                usernameValid = false;
                updateSubmitState();
            }

            @Override
            public void handleErrorCode(final int errorCode, Response response) {
                // Error code 6 is the case treated as "no such user", meaning the name is free. It
                // stores the name in checkedUsername so later focus changes and submit skip the
                // request.
                if (errorCode == 6) {
                    usernameOkIcon.setVisibility(View.VISIBLE);
                    usernameErrorIcon.setVisibility(View.GONE);
                    usernameStatus.setText(R.string.register_check_username_error_please_retype);
                    usernameStatus.setTextColor(ContextCompat.getColor(RegisterActivityFragment.this.getContext(), R.color.blueGrey));
                    checkedUsername = username;
                    usernameValid = true;
                    updateSubmitState();
                    if (requestIfUnavailable)
                        KidsWatchApp.getInstance().getBus().post(new CodeEvent(2));
                } else {
                    // Other error codes go to BaseCallback's default handling and leave
                    // usernameValid and checkedUsername unchanged.
                    super.handleErrorCode(errorCode, response);
                }

                // In submit mode, focus is cleared and the dialog hidden after any error code,
                // whether or not the name turned out free.
                if (requestIfUnavailable) {
                    dismissInput();
                    loadingDialog.hide();
                }
            }

            @Override
            public void onFinished() {
                if (requestIfUnavailable)
                    loadingDialog.hide();
            }
        });
    }
}
