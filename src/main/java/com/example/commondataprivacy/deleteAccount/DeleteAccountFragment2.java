/*
 * Collects the account or email and the password for step 2 of account deletion; the host activity
 * reads them through getAccount and getPassword while this fragment is visible. A third_login
 * argument hides the password row and relabels the input and heading as email-only. A toggle
 * switches the password field's input type.
 */
package com.example.commondataprivacy.deleteAccount;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.commondataprivacy.R;

public class DeleteAccountFragment2 extends Fragment{
    EditText passwordEdit;
    EditText accountEdit;
    ToggleButton passwordToggle;

    /**
     * Valid only after onCreateView has bound passwordEdit.
     */
    public String getPassword(){
        return passwordEdit.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_fragment2,container,false);
        bindViews(view);
        return view;
    }

    private void bindViews(final View view) {
        passwordEdit = view.findViewById(R.id.delete_account_secret_edit);
        accountEdit = view.findViewById(R.id.delete_account_account_edit);
        passwordToggle = view.findViewById(R.id.delete_account_password_tg);
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                togglePasswordVisible(isChecked);
            }
        });
        TextView fragment2Tv = view.findViewById(R.id.delete_account_fragment2_tv);
        Bundle arguments = getArguments();
        // The host always supplies this bundle. getBoolean returns false when the key is missing.
        Boolean isThirdLogin = arguments.getBoolean("third_login");
        if (isThirdLogin) {
            // fill email to delete account
            View password_line = view.findViewById(R.id.login_password_edit_line);
            password_line.setVisibility(View.GONE);
            RelativeLayout passwordLayout = view.findViewById(R.id.delete_account_password_edit_group);
            passwordLayout.setVisibility(View.GONE);
            accountEdit.setHint(R.string.str_email_label);
            fragment2Tv.setText(R.string.delete_account_fill_email);
        }
    }

    /**
     * Changing the input type resets the cursor and font, so both branches move the cursor to the
     * end and set the default typeface again.
     */
    private void togglePasswordVisible(boolean visible) {
        if (visible) {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setSelection(passwordEdit.getText().length());
            passwordEdit.setTypeface(Typeface.DEFAULT);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setSelection(passwordEdit.getText().length());
            passwordEdit.setTypeface(Typeface.DEFAULT);
        }
    }

    public String getAccount() {
        return accountEdit.getText().toString();
    }
}
