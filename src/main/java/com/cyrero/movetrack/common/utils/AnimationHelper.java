/*
 * Both animations use offsets relative to the view's own height and run for 300 ms. Hide ends one
 * full height lower; show starts there and returns to rest.
 */
package com.cyrero.movetrack.common.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a bottom bar out of and into view, by its own height.
 */
public class AnimationHelper {

    private static final long DURATION = 300;

    public static Animation hideAnimation() {
        return slide(0f, 1f);
    }

    public static Animation showAnimation() {
        return slide(1f, 0f);
    }

    private static Animation slide(float fromY, float toY) {
        // Only Y moves; 1f is one full view height down.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
