/*
 * Shows a list of fence items and lets the user open one fence, toggle a fence's alert state, or
 * delete a fence. Each row gets its name, address and alert icon from the FenceItem at its
 * position. Row taps, alert-icon taps and confirmed deletions post MapEvents to the app bus; other
 * code reads the results through getFences. The click listeners share selectedPosition with the
 * adapter, and each notifyDataSetChanged rebinds every row so that its panel matches that value.
 * Listeners are set again on each bind and keep the position they were bound with.
 */
package com.cyrero.movetrack.ui.map;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.httpservice.requestBody.FenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists fences. At most one row is selected (action panel shown); its index is selectedPosition,
 * and RecyclerView.NO_POSITION means none.
 */
public class FenceAdapter extends RecyclerView.Adapter<FenceViewHolder> {

    /**
     * Used to load the icon drawables and to build the delete confirmation dialog.
     */
    Context context;
    /**
     * getFences returns this list itself, so callers see icon toggles and deletions; setFences
     * swaps in a new list, so a list fetched before that no longer tracks the rows.
     */
    private List<FenceItem> fences = new ArrayList<>();
    int selectedPosition;
    public List<FenceItem> getFences() {
        return fences;
    }

    public FenceAdapter(Context context) {
        this.context = context;
        selectedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        return fences.size();
    }


    @Override
    public void onBindViewHolder(final FenceViewHolder holder, final int position) {
        // Recycled holders keep the state of their previous position, so every bind sets it again
        // from selectedPosition.
        holder.setSelectedState(selectedPosition == position);

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an open row only hides that holder's panel and posts nothing.
                if (holder.isSelected()) {
                    holder.setSelectedState(false);
                } else {
                    // Closes any other open row and rebinds all rows before the fence is shown.
                    if (selectedPosition != RecyclerView.NO_POSITION) {
                        selectedPosition = RecyclerView.NO_POSITION;
                        notifyDataSetChanged();
                    }
                    // Sends the position this row was bound with.
                    KidsWatchApp.getInstance().getBus().post(new MapEvent(position, "SHOW_INDIVIDUAL_FENCE"));
                }

            }
        });

        holder.contentView.setLongClickable(true);
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Records the selection, then rebinds so any other open row closes, then opens
                // this holder at once without waiting for the rebind.
                selectedPosition = position;
                notifyDataSetChanged();
                holder.setSelectedState(true);

                // Fades the delete button from fully transparent to opaque over 300 ms each time a
                // row is long-pressed.
                ObjectAnimator anim = ObjectAnimator.ofFloat(holder.deleteButton, "alpha", 0.0f, 1.0f);
                anim.setDuration(300);
                anim.start();
                return true;
            }
        });

        holder.nameView.setText(fences.get(position).name);
        holder.addressView.setText(fences.get(position).addr);

        if (fences.get(position).disabled) {
            // Disabled fences use the pressed variant of the alert drawable, and enabled fences
            // use the plain one.
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.need_alert_press));
        } else {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.need_alert));
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag on the FenceItem in place and redraws only this icon, without
                // rebinding the list.
                fences.get(position).disabled = !fences.get(position).disabled;
                if (fences.get(position).disabled) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.need_alert_press));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.need_alert));
                }
                // Posts SET_FENCE with false; a confirmed deletion posts the same event with true.
                KidsWatchApp.getInstance().getBus().post(new MapEvent(false, "SET_FENCE"));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Builds a new untitled dialog on each tap. "Yes" deletes the fence and "no" only
                // dismisses the dialog.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_single_fence);
                TextView yes = dialog.findViewById(R.id.delete_yes);
                TextView no = dialog.findViewById(R.id.delete_no);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured at bind time from the adapter's copy,
                        // then rebinds the rows so their positions stay right.
                        fences.remove(position);
                        // The open row was the one deleted, so the selection is cleared.
                        selectedPosition = RecyclerView.NO_POSITION;
                        notifyDataSetChanged();
                        KidsWatchApp.getInstance().getBus().post(new MapEvent(true, "SET_FENCE"));
                        dialog.dismiss();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


    }

    @Override
    public FenceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the item's root layout attributes are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fence_list_item, null);
        return new FenceViewHolder(view);
    }

    public void setFences(List<FenceItem> fences) {
        // The old index may not exist in the new list, so the selection is reset first.
        selectedPosition = RecyclerView.NO_POSITION;
        // Copies the list, so later changes to the caller's list don't reach the rows and
        // deletions here don't touch it.
        this.fences = new ArrayList<>(fences);
        notifyDataSetChanged();
    }

    /**
     * Returns true only when a row was open and is now closed; otherwise it changes nothing and
     * returns false.
     */
    public boolean clearSelection() {
        if (selectedPosition != RecyclerView.NO_POSITION) {
            selectedPosition = RecyclerView.NO_POSITION;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
