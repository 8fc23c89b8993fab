/*
 * Holds the views of one contact row and forwards clicks on the whole row and on its status label
 * to a single ItemClickListener, passing itself and the clicked view so the adapter can read the
 * live position and tell the targets apart by view id. Clicks are dropped while no listener is
 * set. onItemSelected tints the row with the highlight colour and onItemClear turns it back to
 * white.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.touch.SwipeActionHolder;

public class FamilyNumberHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SwipeActionHolder {

    private ItemClickListener listener;
    public TextView statusText;
    public ImageView avatar;

    public FamilyNumberHolder(View itemView) {
        super(itemView);
        indexText = itemView.findViewById(R.id.family_index);
        nameText = itemView.findViewById(R.id.item_name);
        phoneText = itemView.findViewById(R.id.item_phone);
        statusText = itemView.findViewById(R.id.item_state);
        editIcon = itemView.findViewById(R.id.edit);
        LinearLayout itemLayout = itemView.findViewById(R.id.item_edit_layout);
        LinearLayout titleLayout = itemView.findViewById(R.id.family_number_title_layout);
        avatar = itemView.findViewById(R.id.family_avator);
        // Both registrations lead to onClick; the status label's own listener means a tap on it
        // reaches onChildClick with the label's id rather than the row's.
        itemView.setOnClickListener(this);
        statusText.setOnClickListener(this);
    }

    public TextView indexText;
    public TextView nameText;
    public TextView phoneText;
    public ImageView editIcon;

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.family_number_item_enter));
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onChildClick(this, v);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onChildClick(RecyclerView.ViewHolder holder, View v);
    }
}
