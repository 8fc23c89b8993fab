/*
 * Wraps a piece of text so that a range of characters is drawn in a chosen color and runs a
 * callback when tapped, and sets up the target TextView so the tap reaches it.
 */
package com.cyrero.movetrack.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

public class CustomSpanStringBean extends SpannableString implements Serializable {

    public CustomSpanStringBean(CharSequence charSequence) {
        super(charSequence);
    }

    /**
     * Marks characters from clickStart up to clickEnd (end excluded) as a link. The caller must
     * still put this text on clickView with setText, as DangerBottomView does. Each call also
     * resets that view's movement method and highlight color.
     */
    public void addClickableSpan(TextView clickView, final String linkColor,
                                 final int clickStart, final int clickEnd,
                                 final ClickCallback callback) {

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The base call applies the default link look, such as the underline, and the next
                // line then replaces only the color. Color.parseColor runs on every redraw and
                // throws if linkColor is not a color string it can parse.
                super.updateDrawState(ds);
                // 设置 text view 的链接颜色
                ds.setColor(Color.parseColor(linkColor));
            }

            @Override
            public void onClick(@NonNull View widget) {
                // 响应点击事件
                callback.onSpanClick();
            }
        };
        setSpan(clickableSpan, clickStart, clickEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

         //支持点击后 Spanned 响应事件,否则点击事件会无法响应
        clickView.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置点击后颜色为透明，否则会一直出现高亮
        clickView.setHighlightColor(Color.TRANSPARENT);
    }

    public interface ClickCallback {
        void onSpanClick();
    }

}
