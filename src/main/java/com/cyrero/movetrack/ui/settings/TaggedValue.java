/*
 * Pairs any value with a display label; both fields are fixed at construction.
 */
package com.cyrero.movetrack.ui.settings;

public class TaggedValue {
    final Object value;
    final String label;

    public TaggedValue(Object value, String label) {
        this.value = value;
        this.label = label;
    }
}
