/*
 * Implemented by an adapter; SwipeToDeleteCallback passes it the swiped row's adapter position.
 */
package com.cyrero.movetrack.ui.touch;

/**
 * An adapter told when a row has been swiped away.
 */
public interface TouchableItem {
    void onPositionChanged(int pos);
}
