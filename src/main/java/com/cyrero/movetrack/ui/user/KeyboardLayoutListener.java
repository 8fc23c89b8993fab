/*
 * Global-layout listener on LoginActivity's root content view. Every layout pass posts a
 * KeyboardLayoutCheck on that view, which runs 100 ms later.
 */
package com.cyrero.movetrack.ui.user;

import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LoginActivity activity;
    final View view;

    KeyboardLayoutListener(LoginActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.postDelayed(new KeyboardLayoutCheck(this), 100);
    }
}
