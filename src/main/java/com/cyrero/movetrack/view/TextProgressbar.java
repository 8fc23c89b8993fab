/*
 * Draws the normal bar first, then measures and centres the current text over it on each onDraw.
 * The setters change the paint or text and call invalidate, so the next frame shows the change.
 */
package com.cyrero.movetrack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar (given by its style in the layout) with a text drawn in its centre.
 */
public class TextProgressbar extends ProgressBar {
    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public TextProgressbar(Context context) {
        this(context, null);
    }

    public TextProgressbar(Context context, AttributeSet attrs) {
        // progressBarStyleHorizontal is the default style attribute, so a bar without a style of
        // its own is horizontal.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default is 14 sp converted to pixels: a scaledDensity of 2 gives 28 px.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        // Null becomes empty, so getTextBounds and drawText never receive null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    /**
     * A color value, not a resource id.
     */
    public void setTextColor(int colorValue) {
        paint.setColor(colorValue);
        invalidate();
    }

    /**
     * The size is in pixels.
     */
    public void setTextSize(float px) {
        paint.setTextSize(px);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.getTextBounds(text, 0, text.length(), bounds);
        // x centres the measured width. The baseline sits at (height + textHeight) / 2: a height
        // of 40 and a text height of 20 give a baseline of 30, so the text spans about 10 to 30.
        canvas.drawText(text, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, paint);
    }
}
