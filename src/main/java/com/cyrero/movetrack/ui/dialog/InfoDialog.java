/*
 * Wraps AlertDialog.Builder: getInstance makes a new wrapper on every call, so nothing is shared,
 * and every show call builds and shows a fresh two-button dialog. Cancelling with back or an
 * outside touch runs no button listener, so the callback is not called then.
 */
package com.cyrero.movetrack.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.cyrero.movetrack.R;

/**
 * A yes/no dialog. The callback gets 0 for yes and 1 for no.
 */
public class InfoDialog {
    public interface InfoCallback {
        void onResult(int selection);
    }

    private final Context context;

    private InfoDialog(Context context) {
        this.context = context;
    }

    public static InfoDialog getInstance(Context context) {
        return new InfoDialog(context);
    }

    /**
     * showInfo and showMessage behave exactly as showConfirm, with the same buttons and results.
     */
    public void showInfo(String title, String message, InfoCallback callback) {
        showConfirm(title, message, callback);
    }

    public void showMessage(String title, String message, InfoCallback callback) {
        showConfirm(title, message, callback);
    }

    public void showConfirm(String title, String message, InfoCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (d, w) -> callback.onResult(0))
                .setNegativeButton(R.string.cancel, (d, w) -> callback.onResult(1))
                .show();
    }
}
