package com.cyrero.movetrack.ui.user;

public class KeyValueHolder {
    public final Object key;
    public final String value;

    public KeyValueHolder(Object animController, String o) {
        this.key = animController;
        this.value = o;
    }
}
