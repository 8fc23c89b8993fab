/*
 * Caches the views of one list row and paints an InformationItem into them: title, message, read
 * or unread background, and whether the delete button or the time is shown. A long press puts the
 * row in selection mode by marking the bound item selected; the adapter's click handlers leave
 * that mode or send the delete.
 */
package com.cyrero.movetrack.ui.message2;

import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;

import java.lang.ref.WeakReference;

public class InformationViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView messageView;
    public TextView timeView;
    public TextView deleteButton;
    public RelativeLayout container;
    /**
     * The adapter's list holds the strong reference; get() returns null once the item has been
     * collected.
     */
    public WeakReference<InformationItem> item;

    public InformationViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        messageView = itemView.findViewById(R.id.message);
        ImageView iconView = itemView.findViewById(R.id.icon);
        deleteButton = itemView.findViewById(R.id.delete_button);
        container = itemView.findViewById(R.id.container);
        timeView = itemView.findViewById(R.id.time);
    }

    public boolean bind(InformationItem item) {
        titleView.setText(item.getTitle());
        messageView.setText(item.getMessage());

        // Visibility follows the item's selected flag, so a recycled view shows the state of its
        // new item and not of the one it showed before.
        if (item.isSelected()) {
            deleteButton.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
        }

        this.item = new WeakReference<>(item);
        // Unread rows get a light blue background and read rows white; the time view is painted
        // too so it matches the container.
        if (item.isUnread())  {
            container.setBackgroundResource(R.color.background_light_blue);
            timeView.setBackgroundResource(R.color.background_light_blue);
        }
        else  {
            container.setBackgroundResource(R.color.white);
            timeView.setBackgroundResource(R.color.white);
        }

        container.setLongClickable(true);
        // The listener reads the reference at press time, so it always marks the item bound at
        // that moment.
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteButton.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                InformationViewHolder.this.item.get().setSelected(true);
                // Fades the delete button in over 300 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(deleteButton, "alpha", 0f, 1f);
                animator.setDuration(300);
                animator.start();
                return true;
            }
        });
        return true;
    }

    public InformationItem getItem(){
        return item.get();
    }

    public void setOnClickDeleteListener(@Nullable View.OnClickListener onClickListener) {
        deleteButton.setOnClickListener(onClickListener);
    }
}
