/*
 * Binds the current kid's contacts into a RecyclerView and turns row clicks into contact actions.
 * It keeps no list of its own: each count, lookup and bind asks ContactManager again for the
 * contacts of KidDataManager's current kid, so a position is an index into that shared list. Admin
 * mode, decided by whether the signed-in account is the first contact, chooses which edits are
 * allowed and whether rows can be dragged. Changes go through ContactManager with this class's
 * simple name as tag, and on success the adapter redraws rows and posts a FamilyOperation on the
 * app bus.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.ui.dialog.InfoDialog;
import com.cyrero.movetrack.ui.kidInfo.QRCodeActivity;
import com.cyrero.movetrack.ui.touch.ItemDragListener;
import com.cyrero.movetrack.ui.touch.TouchableItem;

public class FamilyNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FamilyNumberHolder.ItemClickListener,
        InfoDialog.InfoCallback, TouchableItem {

    /**
     * True only when the signed-in account is the first contact; it stays false until
     * updateAdminMode runs.
     */
    private boolean adminMode = false;
    /**
     * Only stored and returned here; setting it redraws row 0.
     */
    private String emergencyNumber = "";
    private Context context;
    private int pendingPosition;
    private final ItemDragListener dragStarter;
    /**
     * Row picked from the delete dialog, held until onResult decides; -1 when nothing is pending.
     */
    private int pendingActionPosition = -1;
    private ItemActionListener listener;

    public FamilyNumberAdapter(Context context, ItemDragListener dragStarter) {
        this.context = context;
        this.dragStarter = dragStarter;
    }

    /**
     * Re-reads the shared contact list on every call instead of caching a size, so the adapter
     * follows changes made elsewhere once it is notified.
     */
    private int getCount() {
        return ContactManager.getInstance().getContacts(KidDataManager.getInstance().getCurrentKidId()).size();
    }

    public FamilyNumber getItem(int position) {
        return ContactManager.getInstance().getContacts(KidDataManager.getInstance().getCurrentKidId()).get(position);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Skips a bind for a row the shared list no longer holds, which can happen when the list
        // shrank before the view was told.
        if (position >= getCount()) {
            return;
        }

        String statusText = "";
        final FamilyNumberHolder viewHolder = (FamilyNumberHolder) holder;
        String textFmt = context.getResources().getString(R.string.item_num);
        FamilyNumber item = ContactManager.getInstance().getContacts(KidDataManager.getInstance().getCurrentKidId()).get(position);
        // The format gets the one-based row number and the name on a new line, so position 0 shows
        // as number 1.
        viewHolder.indexText.setText(String.format(textFmt, position + 1, "\n" + item.getUsername()));
        viewHolder.phoneText.setText(item.getPhone());
        viewHolder.nameText.setText(item.getUsername());
        // Type 0 rows show no avatar; every other type shows one.
        viewHolder.avatar.setVisibility(item.getType() == 0 ? View.GONE : View.VISIBLE);
        // Type 1 rows (other parents) hide their status, so it cannot offer to delete them; a
        // recycled row of another type shows it again.
        viewHolder.statusText.setVisibility(item.getType() == 1 ? View.GONE : View.VISIBLE);

        // Type 0 rows are labelled valid and can never be long-pressed; the listener is cleared
        // explicitly because a recycled holder may carry one from another type.
        if (item.getType() == 0) {
            statusText = context.getResources().getString(R.string.valid);
            viewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.item_status_family));
            viewHolder.itemView.setLongClickable(false);
            viewHolder.itemView.setOnLongClickListener(null);
            viewHolder.editIcon.setVisibility(View.GONE);

        } else {
            // All other types are labelled invalid, and only in admin mode can a long press start
            // a drag.
            statusText = context.getResources().getString(R.string.invalid);
            viewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.invalid_member_status));
            viewHolder.editIcon.setVisibility(View.GONE);
            if (adminMode) {
                viewHolder.itemView.setLongClickable(true);
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Reads the holder's position at press time, since the position captured
                        // at bind time may be stale after moves.
                        pendingPosition = holder.getAdapterPosition();
                        dragStarter.onDragStart(holder);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            } else {
                viewHolder.itemView.setLongClickable(false);
                viewHolder.itemView.setOnLongClickListener(null);
            }
        }
        viewHolder.statusText.setText(statusText);
        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.status_font_normal));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns 0 for every position, so each row is inflated here as a contact
        // row whose clicks come back to onChildClick.
        if (0 == viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_number, parent, false);
            holder = new FamilyNumberHolder(view);
            ((FamilyNumberHolder) holder).setListener(this);
        } else if (2 == viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foot, parent, false);
            holder = new AddHolder(view);
        } else if (1 == viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head, parent, false);
            holder = new TitleHolder(view);
        }
        return holder;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public String getEmergencyNumber() {
        return emergencyNumber;
    }

    /**
     * Asks ContactManager to hand admin rights to the contact at index; on success admin mode is
     * recomputed before the whole list is redrawn, since edit rights for every row may change, and
     * a FamilyOperation with code 2 is posted.
     */
    public void transferAdmin(final int index) {
        ContactManager.getInstance().transferAdmin(KidDataManager.getInstance().getCurrentKidId(), index, FamilyNumberAdapter.class.getSimpleName(), new DataRefreshable() {
            @Override
            public void onSuccess() {
                updateAdminMode();
                notifyDataSetChanged();
                KidsWatchApp.getInstance().getBus().post(new FamilyOperation(0, null, 2));
            }

            @Override
            public boolean onFailure() {
                return false;
            }
        });
    }

    public void setEmergencyNumber(String emergencyNumber) {
        this.emergencyNumber = emergencyNumber;
        notifyItemChanged(0);
    }

    /**
     * Compares the first contact's user id with the signed-in account; the flag is not updated on
     * its own, and transferAdmin recomputes it after a successful transfer.
     */
    public void updateAdminMode() {
        FamilyNumber number = getItem(0);
        if (number != null && number.getUserId().equals(KidsWatchApp.getInstance().getAccountUserId())) {
            adminMode = true;
        } else {
            adminMode = false;
        }
    }


    @Override
    public void onChildClick(RecyclerView.ViewHolder holder, View view) {
        // Uses the live adapter position, not the one from binding; none while the list is
        // being laid out again.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        FamilyNumber number = getItem(pos);
        if (number == null) {
            return;
        }
        // The clicked view's id picks the action: the status label or the remove control.
        switch (view.getId()) {
            case R.id.item_state:
                // Type 2 rows open the QR code screen for the current kid; the kid id and name are
                // added only when the id is non-empty.
                if (number.getType() == 2) {
                    Intent intent = new Intent(context, QRCodeActivity.class);

                    String currentKidId = KidDataManager.getInstance().getCurrentKid().kid_id;
                    String kidName = KidDataManager.getInstance().getCurrentKid().nickname;

                    if (!currentKidId.isEmpty()) {
                        intent.putExtra("kidId", currentKidId);
                        intent.putExtra("kidName", kidName);
                    }
                    context.startActivity(intent);
                } else if (number.getType() == 1) {
                    // Type 1 rows remember the position and ask for confirmation; the answer
                    // arrives in onResult.
                    this.pendingActionPosition = pos;
                    InfoDialog.getInstance(context).showMessage(context.getString(R.string.invalid), context.getString(R.string.delete_nmuber_address), this);
                }
                break;
            case R.id.remove_item:
                // Removal is allowed for admins, or for a type 1 row that is the signed-in account
                // itself; the listener also receives the admin flag.
                boolean valid = adminMode ||
                        (number.getType() == 1 && number.getUserId().equals(KidsWatchApp.getInstance().getAccountUserId()));
                if (valid && listener != null) {
                    listener.onItemAction(number, pos, adminMode);
                }
                break;
        }
    }

    @Override
    public void onResult(int type) {
        if (type == 0) {
            removeItem(pendingActionPosition, false);
        } else if (type == 1) {
            this.pendingActionPosition = -1;
        }
    }

    /**
     * Deletes only type 1 contacts and returns at once for any other type. On success it posts a
     * FamilyOperation with code 6 and redraws the row at index, and when operation is true it also
     * posts code 2.
     */
    public void removeItem(final int index, final boolean operation) {
        if (getItem(index).getType() != 1) {
            return;
        }

        ContactManager.getInstance().deleteContact(KidDataManager.getInstance().getCurrentKidId(), index, FamilyNumberAdapter.class.getSimpleName(), new DataRefreshable() {
            @Override
            public void onSuccess() {
                KidsWatchApp.getInstance().getBus().post(new FamilyOperation(0, null, 6));
                notifyItemChanged(index);
                if (operation) {
                    KidsWatchApp.getInstance().getBus().post(new FamilyOperation(0, null, 2));
                }
            }

            @Override
            public boolean onFailure() {
                return false;
            }
        });
    }

    /**
     * Admins save through updateContact, others through setContact; either way a success shows a
     * toast, redraws the row at position and posts a FamilyOperation with code 2.
     */
    public void saveItem(int position, FamilyNumber number) {
        if (adminMode) {
            ContactManager.getInstance().updateContact(KidDataManager.getInstance().getCurrentKidId(), position, number, FamilyNumberAdapter.class.getSimpleName(), new DataRefreshable() {
                @Override
                public void onSuccess() {
                    CommonUtil.showShortToast(context, context.getString(R.string.contact_save_success));
                    notifyItemChanged(position);
                    KidsWatchApp.getInstance().getBus().post(new FamilyOperation(0, null, 2));
                }

                @Override
                public boolean onFailure() {
                    return false;
                }
            });
        } else {
            ContactManager.getInstance().setContact(KidDataManager.getInstance().getCurrentKidId(), position, number, FamilyNumberAdapter.class.getSimpleName(), new DataRefreshable() {
                @Override
                public void onSuccess() {
                    CommonUtil.showShortToast(context, context.getString(R.string.contact_save_success));
                    notifyItemChanged(position);
                    KidsWatchApp.getInstance().getBus().post(new FamilyOperation(0, null, 2));
                }

                @Override
                public boolean onFailure() {
                    return false;
                }
            });
        }
    }

    public void onPositionChanged(int pos) {
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public interface ItemActionListener {
        void onItemAction(FamilyNumber number, int pos, boolean admin);
    }

    public class TitleHolder extends RecyclerView.ViewHolder {

        public TitleHolder(View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.title);

            LinearLayout layout = itemView.findViewById(R.id.family_head_layout);
        }
    }

    public class AddHolder extends RecyclerView.ViewHolder {

        public AddHolder(View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.foot_title);
        }
    }
}
