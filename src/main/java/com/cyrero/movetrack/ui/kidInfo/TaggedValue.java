package com.cyrero.movetrack.ui.kidInfo;

/**
 * A bus message for the watch step: the label names what happened, the tag carries its value.
 */
public class TaggedValue {
    public final Object tag;
    public final String label;

    public TaggedValue(Object tag, String label) {
        this.tag = tag;
        this.label = label;
    }
}
