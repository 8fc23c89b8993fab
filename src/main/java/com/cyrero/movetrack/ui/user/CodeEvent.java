/*
 * Event object holding one integer code; the registration fragment posts codes 2 and 3 on the app
 * bus.
 */
package com.cyrero.movetrack.ui.user;

public class CodeEvent {

    public int code = 0;

    public CodeEvent(int code) {
        this.code = code;
    }
}
