package com.cyrero.movetrack.ui.user;

public class KeyValueHolder {

    /**
     * Both arguments are ignored; the class holds no state.
     */
    public KeyValueHolder(Object animController, String o) {}
}
