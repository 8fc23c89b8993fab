/*
 * A clickable, focusable group that shows an icon next to a text label, both inflated from a
 * layout. Setters pass images, text, color and size on to those two child views.
 */
package com.cyrero.movetrack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;

public class ImageTextButton extends RelativeLayout {
    private ImageView icon;
    private TextView label;


    public ImageTextButton(final Context context) {
        super(context);
        initView();
    }

    public ImageTextButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The group itself is made clickable and focusable, so taps and focus are handled by the whole
     * button rather than by its children.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_image_text_button, this, true);

        icon = findViewById(R.id.clickable_image_text_button_image);
        label = findViewById(R.id.clickable_image_text_button_label);
        setClickable(true);
        setFocusable(true);
    }

    public void setImageResource(int res) {
        icon.setImageResource(res);
    }

    /**
     * Here `res` is a string resource ID; use setText(String) to pass literal text.
     */
    public void setText(int res) {
        label.setText(res);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    /**
     * The size is given in raw pixels, unlike TextView.setTextSize(float), which uses scaled
     * pixels.
     */
    public void setTextSize(float v) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, v);
    }

    public void setText(String s) {
        label.setText(s);
    }
}
