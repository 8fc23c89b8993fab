/*
 * Looks up each child view by id once, in the constructor, so binding code reuses these fields
 * rather than searching the row on every bind. The fields are package-private for code in this
 * package; an id the inflated layout lacks leaves its field null.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;

/**
 * One row of the kid list (item_kid): the swipe row, its content and the delete badge.
 */
public class KidViewHolder extends RecyclerView.ViewHolder {
    SlidingButtonView slidingView;
    View contentLayout;
    View actionLayout;
    ImageView avatarImage;
    TextView nameText;
    TextView statusText;
    TextView detailText;
    View deleteButton;

    public KidViewHolder(View view) {
        super(view);
        slidingView = view.findViewById(R.id.sliding_view);
        contentLayout = view.findViewById(R.id.content_layout);
        actionLayout = view.findViewById(R.id.action_layout);
        avatarImage = view.findViewById(R.id.avatar_image);
        nameText = view.findViewById(R.id.name_text);
        statusText = view.findViewById(R.id.status_text);
        detailText = view.findViewById(R.id.detail_text);
        deleteButton = view.findViewById(R.id.delete_btn);
    }
}
