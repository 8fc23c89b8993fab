/*
 * A Runnable holding a LoginFragment and a view, so that the keyboard check and its callback run
 * whenever the runnable is executed rather than when it is built.
 */
package com.cyrero.movetrack.ui.user;

import android.view.View;

/**
 * Calls exactly one of onKeyboardShow or onKeyboardHide on the fragment, depending on whether the
 * keyboard is shown for the view when run.
 */
class LoginKeyboardCheck implements Runnable {
    final LoginFragment loginFragment;
    final View view;

    LoginKeyboardCheck(LoginFragment loginFragment, View view) {
        this.loginFragment = loginFragment;
        this.view = view;
    }

    @Override
    public void run() {
        if (loginFragment.isKeyboardShown(this.view)) {
            loginFragment.onKeyboardShow();
        } else {
            loginFragment.onKeyboardHide();
        }
    }
}
