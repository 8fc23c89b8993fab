/*
 * Rejects edits that would leave an EditText's text not fully matching a regular expression, by
 * restoring the text and selection captured just before the change. beforeTextChanged saves that
 * snapshot on every edit and afterTextChanged checks against it, so the watcher has to be added to
 * the same EditText passed to the constructor.
 */
package com.cyrero.movetrack.common;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class RegexTextWatcher implements TextWatcher {

    private String previousText;
    private int selectionEnd;
    private int selectionStart;

    private String pattern;
    private EditText editText;

    public RegexTextWatcher(@NonNull String pattern, @NonNull EditText editText) {
        this.pattern = pattern;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence,
                                  int i,
                                  int i1,
                                  int i2) {
        previousText = charSequence.toString();
        selectionStart = editText.getSelectionStart();
        selectionEnd = editText.getSelectionEnd();
    }

    @Override
    public void onTextChanged(CharSequence charSequence,
                              int i,
                              int i1,
                              int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String afterText = editable.toString();
        // Empty text and an empty pattern always pass. matches() tests the whole string, so with
        // pattern \d* typing a into 12 gives 12a, which fails and is rolled back to 12.
        if (!afterText.isEmpty()
                && !pattern.isEmpty()
                && !afterText.matches(pattern)) {
            // The selection is copied to locals first because setText re-enters this watcher, and
            // beforeTextChanged then overwrites the fields with the rejected text's selection.
            int start = selectionStart;
            int end = selectionEnd;
            editText.setText(previousText);
            editText.setSelection(start, end);
        }
    }
}
