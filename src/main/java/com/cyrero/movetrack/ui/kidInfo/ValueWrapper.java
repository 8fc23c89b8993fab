/*
 * Holds one immutable string value, read through getValue.
 */
package com.cyrero.movetrack.ui.kidInfo;

public class ValueWrapper {

    final String value;

    public ValueWrapper(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
