/*
 * Drives the side menu list: each row pairs an icon with a title, and a tap launches the screen,
 * or posts the map event, whose title string matches the row. loadMenu must run before the
 * RecyclerView asks for rows, since the title and icon lists are only created there. Titles come
 * from the hamburgerTitles array and icons from defaultIcons, paired by index. The notification
 * row's icon view is remembered so that refreshUnreadCount can redraw it with a count badge when
 * the server answers.
 */
package com.cyrero.movetrack.ui.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.GetUnreadInformationResponse;
import com.cyrero.movetrack.ui.familyNumbers.FamilyActivity;
import com.cyrero.movetrack.ui.feedback.FeedBackH5Activity;
import com.cyrero.movetrack.ui.help.HelpWebActivity;
import com.cyrero.movetrack.ui.kidInfo.KidListActivity;
import com.cyrero.movetrack.ui.message.TabNotificationsActivity;
import com.cyrero.movetrack.ui.settings.AboutActivity;
import com.cyrero.movetrack.ui.settings.SettingsActivity;
import com.cyrero.movetrack.ui.update.UpdateActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit.client.Response;

public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
    /**
     * Entry i is the icon for title i of R.array.hamburgerTitles; adding or reordering one list
     * without the other puts icons on the wrong rows.
     */
    private Integer[] defaultIcons = {
            R.drawable.ic_family2,
            R.drawable.ic_eye2,
            R.drawable.ic_notification,
            R.drawable.ic_lp2,
            R.drawable.ic_watch_list_dark2,
            R.drawable.ic_guidance,
            R.drawable.ic_help2,
            R.drawable.ic_feedback2,
            R.drawable.ic_preferences2,
            R.drawable.ic_update2,
            R.drawable.ic_contact2
    };
    private ArrayList<Integer> icons;
    private ArrayList<String> titles;
    private String[] titleArray;

    /**
     * Held weakly, so the adapter alone does not keep the context from being collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Last count received from the server; each bind of the notification row uses it to draw the
     * badge.
     */
    private int unreadCount = 0;
    /**
     * Icon view of the notification row as last bound, or null once that view has been rebound to
     * another row.
     */
    private ImageView unreadBadge = null;
    /** The current kid's battery is low: the watch settings then open with low power forced on. */
    private boolean powerLow;

    public MenuAdapter(Context context) {
        this.contextRef = new WeakReference<>(context);
        titleArray = contextRef.get().getResources().getStringArray(R.array.hamburgerTitles);
    }

    @Override
    public int getItemCount() {
        // titles stays null until loadMenu runs, so loadMenu must be called first.
        return titles.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, null);
        return new MenuViewHolder(view);
    }

    public void loadMenu(boolean isAdmin) {
        // Rebuilds both lists from the full title array and the icon array, in matching order.
        titles = new ArrayList<>(Arrays.asList(titleArray));
        icons = new ArrayList<>(Arrays.asList(defaultIcons));
    }

    public void setPowerLow(boolean low) {
        powerLow = low;
    }

    public void refreshUnreadCount() {
        // The count arrives in a callback and redraws the badge only if a notification row view is
        // bound at that moment; the stored count is also used on later binds.
        ApiClient.getApi().getUnreadInformationCount(new BaseCallback<GetUnreadInformationResponse>(contextRef.get(), MenuAdapter.class.getSimpleName()) {
            @Override
            public void onDataReceived(GetUnreadInformationResponse result) {
                unreadCount = result.unread;
                if (unreadCount > 0) {
                    String str = String.valueOf(unreadCount);
                    // Counts above 99 show as "99+": 150 becomes "99+", while 7 stays "7".
                    str = unreadCount > 99 ? "99+" : str;
                    Bitmap bitmap = CommonUtil.createInitialBadge(R.drawable.ic_notification, str);
                    // While the notification row is not bound there is no view to update, and the
                    // count waits for the next bind.
                    if (unreadBadge != null) {
                        unreadBadge.setImageBitmap(bitmap);
                    }
                } else {
                    if (unreadBadge != null) {
                        // A count of zero or less restores the plain notification icon.
                        unreadBadge.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.ic_notification));
                    }
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void handleErrorCode(int errorCode, Response raw) {

            }
        });
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        if (contextRef.get() != null) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), icons.get(position)));
        }
        // Rows are recognised by comparing their title with localised strings, so a row whose
        // title matches none of these strings gets no special badge and does nothing when tapped.
        if(titles.get(position).equals(contextRef.get().getResources().getString(R.string.notifications))) {
            // RecyclerView reuses views, so the badge target is reset on every bind of this row.
            unreadBadge = holder.icon;
            if (unreadCount > 0) {
                String initial = String.valueOf(unreadCount);
                initial = unreadCount > 99 ? "99+" : initial;
                Bitmap bitmap = CommonUtil.createInitialBadge(R.drawable.ic_notification, initial);
                holder.icon.setImageBitmap(bitmap);
            } else {
                if (unreadBadge != null) {
                    unreadBadge.setImageDrawable(ContextCompat.getDrawable(contextRef.get(), R.drawable.ic_notification));
                }
            }
        } else if (unreadBadge == holder.icon) {
            // This view now shows another row, so the count no longer redraws it.
            unreadBadge = null;
        }
        holder.titleText.setText(titles.get(position));
        // The listener uses the position captured at bind time and compares the title with each
        // string resource in turn; the first match decides the action.
        holder.container.setOnClickListener(v -> {
            if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.family))) {
                Intent intent = new Intent(contextRef.get(), FamilyActivity.class);
                contextRef.get().startActivity(intent);
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.show_all_kids_location))) {
                // Both map events in this menu carry 0 as payload, the same value the all button
                // in KidsMapAdapter sends.
                KidsWatchApp.getInstance().getBus().post(new MapEvent(0, "MAP_SHOW_ALL_KIDS_POSITION"));
            } else if(titles.get(position).equals(contextRef.get().getResources().getString(R.string.location_entry))) {
                KidsWatchApp.getInstance().getBus().post(new MapEvent( 0, "MAP_SHOW_KID_LOCATIONS"));
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.help))) {
                Intent intent = new Intent(contextRef.get(), HelpWebActivity.class);
                contextRef.get().startActivity(intent);
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.feedback))) {
                Intent intent = new Intent(contextRef.get(), FeedBackH5Activity.class);
                contextRef.get().startActivity(intent);
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.settings))) {
                Intent intent = new Intent(contextRef.get(), WatchSettingsActivity.class);
                // WatchSettingsActivity compares this extra with the settings string to pick its
                // power-saving fragment.
                intent.putExtra("Setting Fragment", contextRef.get().getResources().getString(R.string.settings));
                intent.putExtra("is_power_low", powerLow);
                // Both power extras get the same value, so with a low battery the settings
                // fragment also sees automatic power change as on.
                intent.putExtra("is_auto_power_change", powerLow);
                contextRef.get().startActivity(intent);
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.notifications))) {
                Intent intent = new Intent(contextRef.get(), TabNotificationsActivity.class);
                contextRef.get().startActivity(intent);
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.preferences))) {
                Intent intent = new Intent(contextRef.get(), SettingsActivity.class);
                contextRef.get().startActivity(intent);
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.kid_list))) {
                Intent intent = new Intent(contextRef.get(), KidListActivity.class);
                contextRef.get().startActivity(intent);
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.software_updates))) {
                Intent intent = new Intent(contextRef.get(), UpdateActivity.class);
                contextRef.get().startActivity(intent);
            } else if (titles.get(position).equals(contextRef.get().getResources().getString(R.string.contact_us))) {
                Intent intent = new Intent(contextRef.get(), AboutActivity.class);
                intent.putExtra("INTENT_ToFragment", "Contact Us");
                contextRef.get().startActivity(intent);
            }
        });
    }
}
