/*
 * Pairs a key object of any type with a string value, both held in final fields.
 */
package com.cyrero.movetrack.ui.user;

public class KeyValueHolder {
    public final Object key;
    public final String value;

    public KeyValueHolder(Object key, String value) {
        this.key = key;
        this.value = value;
    }
}
