/*
 * Collects a new phone number and the account password, checks the number's format locally, then
 * has the server verify the password before handing the number back to FamilyActivity.
 * onCreateView fills the phone field with the device's dial code and, a moment later through
 * resetHandler, clears the password. Tapping the confirm view runs submit, which shows a loading
 * dialog and calls checkPassword. On success it passes the field text to
 * FamilyActivity.saveFamilyEdit, which stores it on the member editor and steps back. The callback
 * methods share the loadingDialog field, and dismissing it sets the field to null, so repeated
 * dismiss calls do nothing.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.CheckPasswordRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;

import retrofit.client.Response;

public class EditPhoneFragment extends BaseFragment {

    private EditText passwordEditText;
    private EditText phoneEditText;//电话号码 EditText
    private String dialCode;//本机所在国家的电话区号
    private TextView confirmView;
    private LoadingDialog loadingDialog;
    /**
     * Created without an explicit Looper, so it is bound to the Looper of the thread that
     * constructs the fragment. Each message resets the phone field to the dial code and empties
     * the password, so every newly created view starts from the same state.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            phoneEditText.setText(dialCode);//重新设置值
            passwordEditText.setText("");//TextView设置为空
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_phone, container, false);
        //电话号码
        dialCode = KidsWatchApp.getInstance().getDialCode();
        phoneEditText = view.findViewById(R.id.contact_phone);
        // While typing, the pattern allows an optional leading + and up to 19 digits; the stricter
        // four-digit minimum is only checked in submit.
        phoneEditText.addTextChangedListener(new RegexTextWatcher("^\\+?[0-9]{0,19}", phoneEditText));
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                editable.toString().isEmpty();
            }
        });
        //密码
        passwordEditText = view.findViewById(R.id.contact_password);
        //确定按钮
        confirmView = view.findViewById(R.id.actionbar_action);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard();
            }
        });
        // Posted 100 ms later rather than set directly, so the reset runs after onCreateView has
        // returned.
        resetHandler.sendMessageDelayed(resetHandler.obtainMessage(), 100);
        return view;
    }

    private void submit() {
        String phone = phoneEditText.getText().toString();
        // A number left at the dial code is blanked so it skips the format check. For example, a
        // dial code of "+86" passes even though it has fewer than 4 digits.
        if (phone.equals(dialCode)) {
            phone = "";
        }
        // Matched against the whole string: "+12345" passes, while "123" (three digits) and
        // "12-34" fail and show a toast.
        String phonePattern = "^\\+?[0-9]{4,19}";
        if (!phone.matches(phonePattern) && !phone.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.phone_number_illegal));
            return;
        }
        //密码
        String password = passwordEditText.getText().toString();
        // An empty password stops submission before any request is sent.
        if (password.length() <= 0) {
            String errStr = getContext().getString(R.string.error_invalid_password);
            CommonUtil.showLongToast(getContext(), errStr);
            return;
        }
        //校验密码
        showLoadingDialog();
        CheckPasswordRequestBody psw = new CheckPasswordRequestBody(password, KidsWatchApp.getInstance().getAccessToken());
        // The outcome follows the server reply: success forwards the number, a password error
        // shows its own toast, and other errors get the BaseCallback default handling.
        ApiClient.getApi().checkPassword(psw, new BaseCallback<BaseResponse>(getContext(), EditPhoneFragment.class.getSimpleName()) {
            @Override
            public void onDataReceived(BaseResponse data) {
                dismissLoadingDialog();
                FamilyActivity fa = (FamilyActivity) activity;
                // Reads the field again instead of the local phone, so a number left at the dial
                // code is passed on as the dial code, not as blank.
                fa.saveFamilyEdit(phoneEditText.getText().toString());
            }

            @Override
            public void handleErrorCode(int errorCode, Response rawResponse) {
                // Error id 5 on the password field is shown as a wrong password; any other error
                // keeps the base handling.
                if (lastResponse.getErrorId() == 5 && lastResponse.getErrorField().equals("password")) {
                    CommonUtil.showLongToast(getContext(), getString(R.string.error_wrong_password));
                } else {
                    super.handleErrorCode(errorCode, rawResponse);
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFinished() {
                // The dialog may already have been dismissed in onDataReceived or handleErrorCode;
                // the null check in dismissLoadingDialog makes this call do nothing in that case.
                dismissLoadingDialog();
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog = null;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
    }

    private void showLoadingDialog() {
        // Reuses an open dialog if there is one, so repeated submits do not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }
}
