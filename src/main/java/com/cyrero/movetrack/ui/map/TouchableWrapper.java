/*
 * Frame layout that hands every touch event to an optional listener before normal dispatch, so a
 * container can watch touches; the listener returns nothing and cannot stop the event.
 */
package com.cyrero.movetrack.ui.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Let the listener see every touch before normal dispatch
        if (touchListener != null) {
            touchListener.handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private TouchListener touchListener;
    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public interface TouchListener {
        void handleTouchEvent(MotionEvent event);
    }

}
