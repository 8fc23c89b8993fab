/*
 * Supplies a RecyclerView with one avatar row per kid plus two fixed rows: position 0 is an "all"
 * button and the last position is an "add" button. The kid list is copied from KidDataManager
 * once, when the adapter is built, so later changes in the manager's list show only in a new
 * adapter. Taps on avatars post MapEvent objects on the app's event bus, and the add button starts
 * the device-adding activity.
 */
package com.cyrero.movetrack.ui.map;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.kidInfo.AddDeviceStartActivity;

import java.util.ArrayList;
import java.util.List;

public class KidsMapAdapter extends RecyclerView.Adapter<KidViewHolder> {
    private Context context;
    /**
     * Snapshot taken at construction; rows index into this copy, while the click handlers look
     * kids up again in the manager's live list.
     */
    private List<kidItem> kids = new ArrayList<>(KidDataManager.getInstance().getKids());

    public KidsMapAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        // Two extra rows surround the kids: with 3 kids there are 5 rows, where 0 is the all
        // button, 1 to 3 are kids and 4 is the add button.
        return kids.size() + 2;
    }

    @Override
    public void onBindViewHolder(KidViewHolder holder, int position) {
        // Kid rows are positions 1 to kids.size(), so the index is shifted down by one to skip the
        // leading button row.
        if (position <= kids.size() && position > 0) {
            final int index = position - 1;
            holder.nameText.setText(kids.get(index).nickname);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown kid is found by id in the manager's list, which may have been
                    // reloaded since the copy. A kid is shown on the map only when it is still
                    // there and its location has exactly two entries; else a toast is shown.
                    kidItem kid = KidDataManager.getInstance().getKidById(kids.get(index).kid_id);
                    if (kid == null || kid.location == null || kid.location.size() != 2) {
                        CommonUtil.showShortToast(context, context.getString(R.string.phone_is_off));
                    } else {
                        // The index in the manager's list is stored and sent, not the index in
                        // this adapter's copy, because the two lists can differ after a reload.
                        int current = KidDataManager.getInstance().getKids().indexOf(kid);
                        KidDataManager.getInstance().setCurrentKidIndex(current);
                        // The chosen kid's index and id are stored under separate keys with two
                        // apply() calls.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("CURRENT_KID_INDEX", current).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("CURRENT_KID_ID", kid.kid_id).apply();
                        //show kid position on map
                        KidsWatchApp.getInstance().getBus().post(new MapEvent(current, "MAP_SHOW_KID_POSITION"));
                    }
                }
            });
            String avatar = CommonUtil.getProfileImageUri(kids.get(index));
            // An empty URI means the kid has no profile picture, so the bundled default avatar is
            // loaded; otherwise the same default covers loading and failure.
            if (!avatar.isEmpty()) {
                CommonUtil.loadImage(context, avatar).asBitmap()
                        .placeholder(R.drawable.boy_avatar)
                        .error(R.drawable.boy_avatar)
                        .into(holder.avatar);
            } else {
                GlideHelper.with(context.getApplicationContext())
                        .load(R.drawable.boy_avatar)
                        .asBitmap()
                        .into(holder.avatar);
            }
        } else if (position == 0) {
            GlideHelper.with(context.getApplicationContext())
                    .load(R.drawable.left_rect_btn)
                    .asBitmap().into(holder.avatar);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payload is the row position, which is always 0 in this branch.
                    KidsWatchApp.getInstance().getBus().post(new MapEvent(position, "MAP_SHOW_ALL_KIDS_POSITION"));
                }
            });
            holder.nameText.setText(context.getString(R.string.all));
        } else {
            GlideHelper.with(context.getApplicationContext())
                    .load(R.drawable.right_rect_btn)
                    .asBitmap().into(holder.avatar);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add screen opens only while the manager holds fewer than 100 kids; at
                    // 100 or more the tap does nothing.
                    if (KidDataManager.getInstance().getKids().size() < 100) {
                        Intent intent = new Intent(context, AddDeviceStartActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            holder.nameText.setText(context.getString(R.string.add_title));
        }
    }

    @Override
    public KidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout parameters of the item layout are not
        // taken from the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_avatar_item_in_toolbox, null);
        return new KidViewHolder(view);
    }
}
