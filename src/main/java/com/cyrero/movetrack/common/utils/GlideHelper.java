/*
 * Starts Glide requests against the application context, so loads are not bound to an activity or
 * fragment lifecycle.
 */
package com.cyrero.movetrack.common.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideHelper {
    public static RequestManager with(Context context){
        return Glide.with(context.getApplicationContext());
    }
}
