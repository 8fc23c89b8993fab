/*
 * Holds the emergency number being edited for FamilyActivity. It keeps the number in savedNumber
 * while no view exists and in the EditText once onCreateView has run. FamilyActivity calls
 * setNumber before committing the fragment and getNumber when its save action is tapped, so the
 * number survives the gap between commit and view creation.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.RegexTextWatcher;

public class EmergencyEditFragment extends Fragment {
    /**
     * Starts empty; setNumber may store any string, including null, and onCreateView then leaves
     * the field untouched.
     */
    private String savedNumber = "";//保存Number数据
    private EditText numberEditText = null;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(numberEditText.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_emergency, container, false);
        //电话号码
        numberEditText = view.findViewById(R.id.emergency_numbers);
        // Input is shaped by a pattern of up to 12 digits with no plus sign.
        numberEditText.addTextChangedListener(new RegexTextWatcher("[0-9]{0,12}", numberEditText));
        // The focus listener that hides the keyboard is attached only when a number is held.
        if (savedNumber != null) {
            numberEditText.setText(savedNumber);
            numberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) hideKeyboard();
                }
            });
        }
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

    public void setNumber(String number) {
        savedNumber = number;
        if (numberEditText != null) {
            numberEditText.setText(savedNumber);
        }
    }

    public String getNumber() {
        // Needs the view to exist, because it reads the field; the text is copied back into
        // savedNumber so a later view shows it.
        savedNumber = numberEditText.getText().toString();
        return savedNumber;
    }
}
