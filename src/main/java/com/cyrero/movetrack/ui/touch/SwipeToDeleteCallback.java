/*
 * Routes ItemTouchHelper events. Only vertical drags are allowed, a finished swipe is reported to
 * the TouchableItem by adapter position, and rows implementing SwipeActionHolder are told when
 * they are picked up and released.
 */
package com.cyrero.movetrack.ui.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Rows are dragged up and down; drags are started by the adapter itself (long press on the rows it
 * allows), so long-press drag is off here. Swiping is off: the item's onPositionChanged removes
 * nothing, so a swiped row would only vanish from view. No order is kept, so a drag moves nothing.
 */
public class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    private final TouchableItem item;

    public SwipeToDeleteCallback(TouchableItem item) {
        this.item = item;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are UP and DOWN; swipe flags are 0, so user swipes never reach onSwiped.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false tells ItemTouchHelper that no move happened, so onMoved is not called
        // and the adapter order stays as it was.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder's position is
        // unknown; the value is passed on as it is.
        item.onPositionChanged(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state means a drag or swipe has ended and is handled in clearView, so
        // onItemSelected runs only on pick-up.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SwipeActionHolder) {
            ((SwipeActionHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super.clearView resets the row's translation and elevation first, so onItemClear sees
        // the row back in place.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SwipeActionHolder) {
            ((SwipeActionHolder) viewHolder).onItemClear();
        }
    }
}
