/*
 * Form that changes the account password from the old password, a new one and its confirmation.
 * submitPasswordChange checks that the new fields match, that no field is empty and that the new
 * password has a valid length, in that order. It stops at the first failure with a toast.
 * Otherwise it sends the old and new passwords with the access token; on success it shows a toast
 * and leaves the page through the activity's back handling. The three inputs are checked by
 * RegexTextWatcher and masked.
 */
package com.cyrero.movetrack.ui.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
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
import com.cyrero.movetrack.httpservice.requestBody.ChangePasswordRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    TextView submitButton;
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

    private void submitPasswordChange() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // The match check runs first, so two empty new fields pass it and are then caught by the
        // empty check.
        if (!newPassword.equals(confirmPassword)) {
            CommonUtil.showShortToast(getContext(), getString(R.string.password_not_equal));
            return;
        }

        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            CommonUtil.showShortToast(getContext(), getString(R.string.err_emtpy_input));
            return;
        }

        // Only the new password's length is checked, allowing 8 to 16 characters. Example:
        // "abc12345" (8) passes, while "abc1234" (7) gets the format toast. The old password only
        // has to be non-empty.
        if (newPassword.length() > 16 || newPassword.length() < 8) {
            CommonUtil.showShortToast(getContext(), getString(R.string.err_password_format));
            return;
        }

        // The access token comes from the app-wide session; the server decides whether the old
        // password is correct.
        ApiClient.getApi().changePassword(new ChangePasswordRequestBody(oldPassword, newPassword, KidsWatchApp.getInstance().getAccessToken()), new BaseCallback<BaseResponse>(getContext(),ChangePasswordFragment.class.getSimpleName()) {

            @Override
            public void onDataReceived(BaseResponse data) {
                CommonUtil.showShortToast(getContext(), getString(R.string.change_password_succeeded));
                getActivity().onBackPressed();
            }

            @Override
            public void onFinished() {
                CommonUtil.showShortToast(getContext(), getString(R.string.change_password_failed));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.submit :
                submitPasswordChange();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        oldPasswordInput = rootView.findViewById(R.id.old_password_input);
        // All three fields use the same pattern: up to 16 letters, digits, dots, underscores or
        // hyphens, with no minimum while typing.
        oldPasswordInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", oldPasswordInput));
        newPasswordInput = rootView.findViewById(R.id.new_password_input);
        newPasswordInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", newPasswordInput));
        confirmPasswordInput = rootView.findViewById(R.id.confirm_password_input);
        confirmPasswordInput.addTextChangedListener(new RegexTextWatcher("[a-zA-Z0-9\\.\\_\\-]{0,16}", confirmPasswordInput));

        submitButton = rootView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // Each field gets the default typeface plus a password transformation, so the text is
        // masked as dots in the normal font.
        oldPasswordInput.setTypeface(Typeface.DEFAULT);
        oldPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordInput.setTypeface(Typeface.DEFAULT);
        newPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordInput.setTypeface(Typeface.DEFAULT);
        confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        return rootView;
    }
}
