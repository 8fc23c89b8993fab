/*
 * Shows one picture loaded from a URL in a full overlay that can be dismissed. Taps on the picture
 * are swallowed, and the cancel icon hides the whole view. isShowing simply reports whether the
 * view is currently VISIBLE.
 */
package com.cyrero.movetrack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.j.ImageLoader;

public class DangerPicView extends RelativeLayout {

    private ImageView picView;

    public DangerPicView(Context context) {
        this(context, null);
    }

    public DangerPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DangerPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.view_danger_pic, this, true);
        picView = view.findViewById(R.id.iv_pic);

        // consume clicks on the picture so they do not close or pass through
        picView.setOnClickListener(v -> {

        });

        ImageView ivCancel = view.findViewById(R.id.iv_cancel);
        // Hides the whole overlay; nothing in this class makes it visible again.
        ivCancel.setOnClickListener(v -> setVisibility(GONE));

    }

    /**
     * Passing 0 for both the placeholder and the error image means no fallback drawable is
     * requested.
     */
    public void setImageUrl(String imageUrl) {
        ImageLoader.loadImage(picView, imageUrl, 0, 0);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
