package com.cyrero.movetrack.common;

/**
 * Holds an immutable {@code boolean} value.
 */
public class BooleanHolder {
    /**
     * Final, so the value is fixed at construction and never changes.
     */
    final boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return this.value;
    }
}
