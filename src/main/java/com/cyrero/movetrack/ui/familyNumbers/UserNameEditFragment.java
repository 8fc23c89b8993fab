/*
 * Screen for editing a member's display name. setName can supply the starting name before or after
 * the view exists, and onCreateView applies a name set earlier. Pressing Done, Go or an
 * unspecified action with a non-blank, trimmed name sends it to FamilyActivity's updateFamilyEdit
 * and then navigates back.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.RegexTextWatcher;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.ui.BaseFragment;

public class UserNameEditFragment extends BaseFragment {

    /**
     * Holds a name given by setName before the view exists, so onCreateView can put it in the
     * field.
     */
    private String pendingName = "";
    private EditText nameInput = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_username_edit, container, false);

        nameInput = view.findViewById(R.id.setUserNameNick_edit);
        // The pattern allows 1 to 16 characters: letters, digits, _, @, . or -, and also spaces
        // after the first character.
        nameInput.addTextChangedListener(new RegexTextWatcher("^[a-zA-Z0-9_@\\.-][a-zA-Z0-9 _@\\.-]{0,15}", nameInput));
        // The focus listener is attached only in this branch; once focus leaves the field it hides
        // the keyboard.
        if (pendingName != null) {
            nameInput.setText(pendingName);
            nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        hideKeyboard();
                    }
                }
            });
        }
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done (6), go (2) or unspecified (0) editor action
                Logger.info("UserNameEditFragment", "actionId:" + actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    // Whitespace is trimmed first, so a name of only spaces is ignored and the
                    // screen stays open.
                    String name = v.getText().toString().trim();
                    Logger.info("UserNameEditFragment","name:" + name);
                    if (name != null && !"".equals(name)) {
                        pendingName = name;
                        ((FamilyActivity)activity).updateFamilyEdit(pendingName);
                        activity.onBackPressed();
                    }
                }
                // Returns true for every action, consuming it even when nothing was saved.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    /**
     * Safe to call before the view is created: the name is stored and shown once onCreateView
     * runs.
     */
    public void setName(String param) {
        pendingName = param;
        if (nameInput != null) {
            nameInput.setText(pendingName);
        }
    }
};
