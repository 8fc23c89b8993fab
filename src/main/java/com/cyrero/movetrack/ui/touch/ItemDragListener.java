/*
 * A single callback that receives the view holder of the row to be dragged.
 */
package com.cyrero.movetrack.ui.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Starts a drag of a row, e.g. through ItemTouchHelper.startDrag.
 */
public interface ItemDragListener {
    void onDragStart(RecyclerView.ViewHolder viewHolder);
}
