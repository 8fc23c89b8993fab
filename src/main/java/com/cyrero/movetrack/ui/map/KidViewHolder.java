/*
 * Holds the avatar image and name text found in one inflated row, so the kid adapter binds them
 * without looking the views up again.
 */
package com.cyrero.movetrack.ui.map;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.view.RoundedImageView;

public class KidViewHolder extends RecyclerView.ViewHolder {
    RoundedImageView avatar;
    TextView nameText;
    public KidViewHolder(View view) {
        super(view);
        avatar = view.findViewById(R.id.ima);
        nameText = view.findViewById(R.id.nameText);
    }
}
