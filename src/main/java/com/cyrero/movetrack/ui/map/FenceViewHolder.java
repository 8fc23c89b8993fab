/*
 * Keeps the views of one fence row, looked up once by id, plus a selected flag that
 * setSelectedState keeps in step with whether the action panel is showing.
 */
package com.cyrero.movetrack.ui.map;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;

public class FenceViewHolder extends RecyclerView.ViewHolder {

    ImageView icon;

    TextView addressView;
    TextView nameView;
    TextView deleteButton;

    View contentView;
    View actionPanel;

    boolean selected;

    public FenceViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.fence_icon);
        deleteButton = itemView.findViewById(R.id.delete_button);
        actionPanel = itemView.findViewById(R.id.action_panel);
        contentView = itemView.findViewById(R.id.content_view);
        nameView = itemView.findViewById(R.id.contact_name);
        addressView = itemView.findViewById(R.id.contact_address);
        selected = false;
    }

    /**
     * When false the panel becomes GONE, which frees its space in the row instead of leaving a
     * blank gap; the flag read by isSelected changes with it.
     */
    public void setSelectedState(boolean state) {
    	if (state)
    		actionPanel.setVisibility(View.VISIBLE);
    	else
    		actionPanel.setVisibility(View.GONE);
        selected = state;
    }
    
    public boolean isSelected() {
        return selected;
    }
}
