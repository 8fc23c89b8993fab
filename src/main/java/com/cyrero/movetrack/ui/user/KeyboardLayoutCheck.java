/*
 * Runnable that LoginActivity's keyboard listener posts. It asks the activity whether the soft
 * keyboard is up over the listener's view and calls the matching shown or hidden hook.
 */
package com.cyrero.movetrack.ui.user;

class KeyboardLayoutCheck implements Runnable {
    final KeyboardLayoutListener listener;

    KeyboardLayoutCheck(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.isKeyboardVisible(listener.view)) {
            listener.activity.onKeyboardShown();
        } else {
            listener.activity.onKeyboardHidden();
        }
    }
}
