/*
 * Stores the given context in a final field and offers no methods.
 */
package com.cyrero.movetrack.ui.helper;

import android.content.Context;

/**
 * Holds the context of the screen that made it.
 */
public class ContextHelper {

    private final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
