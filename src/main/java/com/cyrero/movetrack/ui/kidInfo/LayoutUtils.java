/*
 * Reads the display width in pixels from the context's resources on every call; nothing is cached.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Context;

/**
 * Sizes for the kid list rows.
 */
public class LayoutUtils {

    /**
     * The row content fills the screen width, so the delete button starts off screen.
     */
    public static int getContentWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
