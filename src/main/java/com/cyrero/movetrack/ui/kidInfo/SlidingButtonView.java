/*
 * A horizontal scroll row that reveals a delete button when swiped and snaps either fully open or
 * fully closed. The first measure finds the child with id delete_btn, and layout records its
 * width. Scrolling shifts that button by scroll minus width, so it slides in with the content.
 * Touch down and move tell the listener a swipe began, and release or cancel call settle. A
 * listener must be set before any touch or open(), since those paths call it without a null check.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.cyrero.movetrack.R;

public class SlidingButtonView extends HorizontalScrollView {
    private Boolean deleteButtonFound = false;
    private TextView deleteButton;
    private int buttonWidth;
    /**
     * Snapped state; open and close return early when the row is already in the asked-for state.
     */
    private Boolean opened = false;
    private SlidingButtonListener listener;

    /**
     * scroll to specified position
     */
    public void settle() {

        int scrollX =getScrollX();
        // E.g. with buttonWidth 200, scrollX 100 snaps open and 99 snaps closed.
        if (scrollX>=buttonWidth/2) {
            this.smoothScrollTo(buttonWidth,0);
            opened=true;
            listener.onSelectionChanged(this,true);
            deleteButton.setVisibility(View.VISIBLE);

        }else {
            this.smoothScrollTo(0,0);
            opened=false;
            deleteButton.setVisibility(INVISIBLE);

        }
    }

    /**
     * close
     */
    public void close(){

        if (!opened) return;

        this.smoothScrollTo(0,0);
        opened=false;

        deleteButton.setVisibility(INVISIBLE);
    }

    /**
     * open
     */
    public void open(){
        if (opened) return;

        this.smoothScrollTo(buttonWidth,0);
        opened=true;

        listener.onSelectionChanged(this,true);
        deleteButton.setVisibility(VISIBLE);
    }

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed){

            // Each layout change scrolls back to 0 and re-reads the button width.
            this.scrollTo(0,0);
            buttonWidth = deleteButton.getWidth();

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The lookup is done once, on the first measure; the layout must contain a delete_btn
        // child.
        if(!deleteButtonFound){
            deleteButton = findViewById(R.id.delete_btn);
            deleteButtonFound = true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At scroll 0 the button is shifted left by its full width; at scroll buttonWidth it sits
        // at its laid-out position.
        deleteButton.setTranslationX(l-buttonWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            // Release and cancel are consumed without calling super, so the scroll view's own
            // handling of them does not run after settle.
            case MotionEvent.ACTION_UP:
                settle();
                return true;

            case MotionEvent.ACTION_MOVE:
                listener.onSwipeStart(this);
                break;

            case MotionEvent.ACTION_DOWN:
                listener.onSwipeStart(this);
                break;

            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }

        return super.onTouchEvent(event);
    }

    public interface SlidingButtonListener{
        void onSwipeStart(SlidingButtonView view);
        void onSelectionChanged(View view, boolean isSelected);
    }

    public void setSlidingButtonListener(SlidingButtonListener listener){
        this.listener = listener;
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
