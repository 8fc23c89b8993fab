/*
 * Caches the icon, title and clickable container of one menu row; MenuAdapter binds these and sets
 * the tap listener on the container.
 */
package com.cyrero.movetrack.ui.map;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;

public class MenuViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView titleText;
    RelativeLayout container;
    public MenuViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.ima);
        titleText = view.findViewById(R.id.menu_item_text);
        container = view.findViewById(R.id.item);
    }
}
