/*
 * Implemented by view holders; SwipeToDeleteCallback calls both methods on them.
 */
package com.cyrero.movetrack.ui.touch;

/**
 * A row that shows when it is picked up by a drag or swipe and when it is let go.
 */
public interface SwipeActionHolder {
    void onItemSelected();

    void onItemClear();
}
