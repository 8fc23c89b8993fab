/*
 * A non-cancellable Dialog whose only content is a ProgressBar built in code; release dismisses it
 * for good, while hide only hides it.
 */
package com.cyrero.movetrack.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * A progress spinner shown while a request runs. Timer threads hide it too: hide runs on the main
 * thread.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }

    @Override
    public void hide() {
        // From any other thread the hide is posted to the main looper, so it takes effect after
        // this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.hide();
        } else {
            new Handler(Looper.getMainLooper()).post(super::hide);
        }
    }

    public void release() {
        dismiss();
    }
}
