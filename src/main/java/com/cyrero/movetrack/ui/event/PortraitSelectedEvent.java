/*
 * An immutable value: both fields are final and set once by the constructor, which checks neither.
 */
package com.cyrero.movetrack.ui.event;

/**
 * A preset portrait was chosen: its name and its position in the preset list.
 */
public class PortraitSelectedEvent {
    public final String portraitName;
    public final int index;

    public PortraitSelectedEvent(String portraitName, int index) {
        this.portraitName = portraitName;
        this.index = index;
    }
}
