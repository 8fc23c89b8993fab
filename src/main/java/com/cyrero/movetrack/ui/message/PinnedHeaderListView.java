package com.cyrero.movetrack.ui.message;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A {@link ListView} that maintains a header pinned at the top of the list. The
 * pinned header can be pushed up or hidden as needed.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Adapter interface. The list adapter must implement this interface.
	 */
	public interface HeaderAdapter {
		
		/**
		 * 0 hides the header, 1 pins it, and 2 lets the first child push it up. Any other value
		 * leaves the header as it was.
		 */
		int getHeaderState(int position);

		
		/**
		 * updateHeader always passes 0 for alpha.
		 */
		void configureHeaderView(View headerView, int position, int alpha);

	}

	private View headerView;
	private boolean headerVisible = true;
	private HeaderAdapter headerAdapter;
	private int headerWidth;
	private int headerHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Does nothing; the header view stays unset.
	 * 
	 * @param view
	 *            the header view
	 */
	public void setPinnedHeader(View view) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so that it sits on top of the rows.
		if (headerView != null && headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			// Placed at the top first, then moved by updateHeader for the current scroll position.
			headerView.layout(0, 0, headerWidth, headerHeight);
			updateHeader(this.getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement HeaderAdapter, or this throws ClassCastException.
		this.headerAdapter = (HeaderAdapter) adapter;
	}

	public void updateHeader(int firstVisiblePosition) {

		// While no header view is set, all header logic is skipped.
		if (headerView == null) {
			return;
		}
		int state = headerAdapter.getHeaderState(firstVisiblePosition);
		switch (state) {
		case 0: // header hidden
			headerVisible = false;
			break;

		case 1: // header pinned at the top
			headerAdapter.configureHeaderView(headerView, firstVisiblePosition, 0);
			headerVisible = true;
			headerView.layout(0, 0, headerWidth, headerHeight);
			break;

		case 2: // header pushed up by the first visible child
			headerAdapter.configureHeaderView(headerView, firstVisiblePosition, 0);
			headerVisible = true;
			View firstView = getChildAt(0);
			if (firstView != null) {
				int bottom = firstView.getBottom();
				// This local shadows the field and uses the header's laid-out height.
				int headerHeight = headerView.getHeight();
				int y;
				// With a first-child bottom of 30 and a header height of 50, y is -20, so the
				// header slides 20 px above the top.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
				} else {
					y = 0;
				}
				// Skips a relayout when the header is already in place.
				if (headerView.getTop() != y) {
					headerView.layout(0, y, headerWidth, y + this.headerHeight);
				}
			}
			break;
		}
	}
}
