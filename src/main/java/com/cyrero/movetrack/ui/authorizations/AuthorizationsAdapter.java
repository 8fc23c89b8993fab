/*
 * Shows the authorizations as rows, each with its name in brackets, an expired label and either an
 * icon or a checkbox. In mode 1 rows show the icon, and tapping a non-expired row reports it to
 * the item click listener. In any other mode rows show the checkbox, and each change adds to or
 * removes from selectedItems, then reports whether anything is selected. setMode switches the row
 * style and resets the selection; removeSelected drops the selected items without redrawing.
 */
package com.cyrero.movetrack.ui.authorizations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationResponse;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationsAdapter extends RecyclerView.Adapter<AuthorizationsAdapter.AuthorizationViewHolder> {

    /**
     * Rows in display order. setItems refills this same list object instead of replacing it.
     */
    private List<AuthorizationResponse.AuthorizationsItem> items;
    private ArrayList<AuthorizationResponse.AuthorizationsItem> selectedItems;
    private OnSelectionChangeListener checkedChangeListener;
    private OnItemClickListener itemClickListener;
    /**
     * Used only to look up the text colours for expired and active rows.
     */
    private Context context;

    private int mode = 1;

    public AuthorizationsAdapter(Context context) {
        this.context = context;

        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    /**
     * Replaces the rows and clears the selection without notifying, so the caller must refresh the
     * view.
     */
    public void setItems(List<AuthorizationResponse.AuthorizationsItem> items) {
        this.items.clear();
        this.selectedItems.clear();
        this.items.addAll(items);
    }

    /**
     * Does not redraw. AuthorizationsActivity relies on the setMode call that follows it to
     * refresh the rows.
     */
    public void removeSelected() {
        this.items.removeAll(selectedItems);
        this.selectedItems.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void setOnCheckedChangeWidgetListener(OnSelectionChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public AuthorizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_authorization,parent,false);
        return new AuthorizationViewHolder(view);
    }

    /**
     * Refreshes only on a real change, so setting the same mode again rebinds nothing. A change
     * clears the selection, so re-entering selection mode starts with no marks.
     */
    public void setMode(int newMode) {
        if (mode != newMode) {
            mode = newMode;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(AuthorizationViewHolder holder, int position) {
        Logger.debug("AuthorizationsAdapter", "onBindViewHolder");
        AuthorizationResponse.AuthorizationsItem item = items.get(position);

        holder.nameView.setText("["+item.getName() + "]");
        if (mode == 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        // Both branches set the label visibility and the colour, so a recycled row from an expired
        // item does not keep the gray text.
        if (item.isExpired()) {
            holder.expiredView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray4));
        } else {
            holder.expiredView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        }

        // detach the listener of a recycled holder so restoring the state does not report a toggle
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedItems.contains(item));
        // Each bind rewrites the tag, so a reused checkbox reports the row it now shows.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int checkedPosition = (int) buttonView.getTag();
            Logger.debug("AuthorizationsAdapter", "checkedPosition:" + checkedPosition + ",,,isChecked:" + isChecked);
            if (isChecked) {
                selectedItems.add(items.get(checkedPosition));
            } else {
                selectedItems.remove(items.get(checkedPosition));
            }

            if (checkedChangeListener != null) {
                // Reports true as soon as one item is checked and false once the last one is
                // unchecked.
                checkedChangeListener.onSelectionChanged(selectedItems != null && selectedItems.size() > 0);
            }
        });

        // mode is read at tap time. In selection mode, or on an expired item, a row tap does
        // nothing and only the checkbox reacts.
        holder.itemView.setOnClickListener(v -> {
            if (!item.isExpired() && mode == 1 && itemClickListener != null) {
                itemClickListener.onItemClick(items.get(position));
            }

        });
    }

    public ArrayList<AuthorizationResponse.AuthorizationsItem> getSelectedItems() {
        return selectedItems;
    }

    public class AuthorizationViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        ImageView iconView;
        TextView expiredView;

        public AuthorizationViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.check_box);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.ic_item);
            expiredView = itemView.findViewById(R.id.tv_expired);
        }
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(boolean hasItemsSelected);
    }

    public interface OnItemClickListener {
        void onItemClick(AuthorizationResponse.AuthorizationsItem item);
    }
}
