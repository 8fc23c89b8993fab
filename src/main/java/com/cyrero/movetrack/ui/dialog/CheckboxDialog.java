/*
 * A Dialog that inflates dialog_checkbox in onCreate and wires three views: the checkbox writes to
 * the QuestionnaireManager singleton on every change, while the two buttons forward to the single
 * callback given through setOnClickListener.
 */
package com.cyrero.movetrack.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;

import com.cyrero.movetrack.QuestionnaireManager;
import com.cyrero.movetrack.R;

/**
 * The survey invitation: confirm and cancel buttons, and a checkbox whose state goes to
 * QuestionnaireManager.setRemind.
 */
public class CheckboxDialog extends Dialog {
    public interface CheckDialogCallback {
        void onConfirm();

        void onCancel();
    }

    private CheckDialogCallback callback;

    public CheckboxDialog(Activity activity) {
        super(activity);
    }

    /**
     * Must be called before either button is tapped, since the listeners read this field at click
     * time; neither button dismisses the dialog, so the callback decides that.
     */
    public void setOnClickListener(CheckDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkbox);
        CheckBox checkBox = findViewById(R.id.checkbox_remind);
        checkBox.setOnCheckedChangeListener((b, checked) -> QuestionnaireManager.getInstance().setRemind(checked));
        findViewById(R.id.checkbox_confirm).setOnClickListener(v -> callback.onConfirm());
        findViewById(R.id.checkbox_cancel).setOnClickListener(v -> callback.onCancel());
    }
}
