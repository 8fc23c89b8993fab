/*
 * Backs a pinned-header list of notification messages that is fetched page by page from the server
 * and grouped by day. Each row gets a day header, its time, a checkbox and an icon that depends on
 * where the row sits in its day group. Edit mode, select all, delete and refresh are driven by
 * broadcasts on the TimeLineCell dynamicReceiver action, which the constructor registers; the
 * owner must later call unregisterReceiver. An idle scroll that reaches the bottom calls
 * loadInformationList with the pageLastId cursor. Each page is merged into items, deduplicated by
 * id and sorted, then announced by broadcast and notifyDataSetChanged. Grouping, headers and row
 * times all read fixed character positions of time strings laid out as dd-MM-yyyy HH:mm:ss.
 */
package com.cyrero.movetrack.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.LanguageUtils;
import com.cyrero.movetrack.httpservice.requestBody.DeleteInformationRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetInformationListResponse;
import com.cyrero.movetrack.ui.message2.InformationAdapter;
import com.cyrero.movetrack.ui.message2.InformationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class MessageListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.HeaderAdapter {
    private static final String TAG = MessageListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private List<InformationItem> items;
    private Context context;
    /**
     * Stops a second page request while one is pending. The delayed runnable in
     * onScrollStateChanged sets it, and reset and every callback path of loadInformationList clear
     * it.
     */
    private boolean isLoading = false;
    /**
     * Paging cursor sent as lastId. It is empty after construction and reset, and is replaced by
     * page_last_id from each non-empty response.
     */
    private String pageLastId;
    /**
     * Changed only by onScroll during a touch scroll, and used there only to log the direction.
     */
    private int lastFirstVisibleItem;
    private int lastPosition = 0;
    /**
     * True only while the list is in SCROLL_STATE_TOUCH_SCROLL, so onScroll does nothing during
     * flings or programmatic scrolls.
     */
    private boolean isScrolling = false;
    /**
     * Follows the last SELECT_EDIT or SELECT_UNEDIT broadcast. REFRESH and getView read it, and
     * reset leaves it unchanged.
     */
    private boolean isEditMode = false;
    /**
     * Follows the last SELECT_ALL or UN_SELECT_ALL broadcast. getView reads it only the first time
     * a position is bound.
     */
    private boolean isAllSelected = false;
    private PinnedHeaderListView listView;

    /**
     * Keyed by list position, not by item. An entry is added the first time getView binds a
     * position, and only clearCheckStates or reset removes entries, so the select-all override in
     * getView runs once per position until then.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    /**
     * Requires a context that supports receiver registration. The adapter stays registered until
     * unregisterReceiver is called.
     */
    public MessageListAdapter(Context context, PinnedHeaderListView listView) {
        this.pageLastId = "";
        this.context = context;
        this.listView = listView;
        this.items = new ArrayList<InformationItem>();
        inflater = LayoutInflater.from(context);
        checkedStates.clear();
        items.clear();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver");
        // From Android 13 the flag is required for dynamic receivers. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Pairs with the registration in the constructor. Android throws IllegalArgumentException if
     * the receiver is no longer registered, so call this once.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Sends the list-change action with no extras. It goes out at the end of every load attempt,
     * whether or not items changed.
     */
    private void notifyListChanged() {
        Intent intent = new Intent("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TAB_NOTIFICATION_LIST_CHANGE_ACTION");
        context.sendBroadcast(intent);
    }

    /**
     * Dispatches on the OPERATE extra. A missing extra returns without redrawing; any other value,
     * known or not, ends with notifyDataSetChanged. Each branch mutates the shared InformationItem
     * objects in place, and items.set writes back the same object.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver")) {
                String operate = intent.getStringExtra("OPERATE");
                if (operate == null) {
                    return;
                }

                if (operate.equals("SELECT_EDIT")) {
                    for (int i = 0; i < items.size(); i++) {
                        InformationItem info = items.get(i);
                        info.setCheckBoxShown(true);
                        items.set(i, info);
                    }
                    isEditMode = true;

                } else if (operate.equals("SELECT_UNEDIT")) {
                    for (int i = 0; i < items.size(); i++) {
                        InformationItem info = items.get(i);
                        info.setCheckBoxShown(false);
                        items.set(i, info);
                    }
                    isEditMode = false;

                } else if (operate.equals("SELECT_ALL")) {
                    for (int i = 0; i < items.size(); i++) {
                        InformationItem info = items.get(i);
                        info.setPending(true);
                        items.set(i, info);
                    }
                    isAllSelected = true;

                } else if (operate.equals("UN_SELECT_ALL")) {
                    for (int i = 0; i < items.size(); i++) {
                        InformationItem info = items.get(i);
                        info.setPending(false);
                        items.set(i, info);
                    }

                    isAllSelected = false;

                } else if (operate.equals("SELECT_DELETE")) {
                    for (int i = 0; i < items.size(); i++) {
                        InformationItem info = items.get(i);
                        if (info.isPending()) {
                            deleteInformation(info.getId());
                        }
                    }

                } else if (operate.equals("REFRESH")) {
                    for (int i = 0; i < items.size(); i++) {
                        InformationItem info = items.get(i);
                        if (isEditMode) {
                            info.setCheckBoxShown(true);
                            Intent intentRefresh = new Intent();
                            intentRefresh.setAction("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TabNotificationsActivityReceiver");
                            intentRefresh.putExtra("OPERATE", "SELECT_EDIT");
                            MessageListAdapter.this.context.sendBroadcast(intentRefresh);
                        } else {
                            info.setCheckBoxShown(false);
                            Intent intentRefresh = new Intent();
                            intentRefresh.setAction("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TabNotificationsActivityReceiver");
                            intentRefresh.putExtra("OPERATE", "SELECT_UNEDIT");
                            MessageListAdapter.this.context.sendBroadcast(intentRefresh);
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }

    };

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end of the list. isFirstInGroup and isLastInGroup rely on this
        // when they look one row ahead or behind.
        return (items != null && position < getCount()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id changes whenever items are removed or re-sorted.
        return position;
    }

    /**
     * Holds the row's views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        TextView headerText;
        CheckBox checkBox;
        TextView titleText;
        TextView timeText;
        TextView contentText;
        ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so root layout parameters from the XML are not applied by
            // the parent.
            convertView = inflater.inflate(R.layout.alarm_message_item, null);
            holder.headerText = convertView.findViewById(R.id.upview_tv);
            holder.checkBox = convertView.findViewById(R.id.message_item_checkbox);
            holder.titleText = convertView.findViewById(R.id.message_item_title);
            holder.timeText = convertView.findViewById(R.id.message_item_time);
            holder.contentText = convertView.findViewById(R.id.message_item_message);
            holder.iconView = convertView.findViewById(R.id.message_item_show_ico);
            ImageView lefttriangle = convertView.findViewById(R.id.lefttriangle);
            ImageView notificationItemNewFlag = convertView.findViewById(R.id.notification_item_new_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InformationItem item = (InformationItem) getItem(position);
        if (item != null) {
            String headerTitle = formatHeaderTitle(item.getTime());
            holder.headerText.setText(headerTitle);
            // A new listener is attached on every bind, before the setChecked calls below. Any of
            // those calls that changes the box's state runs the listener, which updates the
            // pending flag, broadcasts and redraws.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes index and pending into the item at the position captured when this
                    // row was bound. Every toggle, on or off, sends SELECT_EDIT to the activity
                    // receiver.
                    if (isChecked) {
                        Logger.d("checkbox", "index = " + position);
                        InformationItem info = items.get(position);
                        info.setIndex(position);
                        info.setPending(true);
                        items.set(position, info);

                    } else {
                        InformationItem info = items.get(position);
                        info.setIndex(position);
                        info.setPending(false);
                        items.set(position, info);
                    }

                    Intent intentRefresh = new Intent();
                    intentRefresh.setAction("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TabNotificationsActivityReceiver");
                    intentRefresh.putExtra("OPERATE", "SELECT_EDIT");
                    context.sendBroadcast(intentRefresh);
                    Logger.d(TAG, "OnCheckedChangeListener position = " + position + "isChecked = " + isChecked);
                    notifyDataSetChanged();
                }
            });
            holder.checkBox.setTag(position);
            boolean checked = items.get(position).isPending();
            holder.checkBox.setChecked(checked);

            //whether initialise the checkbox status
            if (!checkedStates.containsKey(position)) {
                // In edit mode with isAllSelected, a position bound for the first time has its box
                // forced on. Through the listener this marks the item pending; without select-all
                // the box is forced off.
                checkedStates.put(position, checked);
                if (isEditMode) {
                    if (isAllSelected) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }

            }

            // The checkbox shows when the item's checkBoxShown flag is true. SELECT_EDIT sets that
            // flag on every item and SELECT_UNEDIT clears it.
            int state = items.get(position).isCheckBoxShown() ? View.VISIBLE : View.INVISIBLE;
            holder.checkBox.setVisibility(state);
            String timeText = item.getTime();
            // Characters 11 to 15 of dd-MM-yyyy HH:mm:ss are HH:mm. A shorter time string throws
            // StringIndexOutOfBoundsException here.
            timeText = timeText.substring(11, 16);
            holder.timeText.setText(timeText);
            String messageText = item.getMessage();
            holder.contentText.setText(messageText);
            holder.titleText.setText(item.getTitle());

            //get the unread markup from the request
            boolean unread = item.isUnread();
            // Picks the icon variant by group position. The day's first row gets the bottom
            // variant; a row just before the next day's first row, or the list's last row, gets
            // top; any other row gets plain. For example, one day at rows 0 to 2 and the next
            // starting at 3 gives bottom, plain, top, bottom.
            boolean isGroupHead = isFirstInGroup(position);
            if (isGroupHead) {
                holder.headerText.setVisibility(View.VISIBLE);
                if (unread) {
                    holder.iconView.setImageResource(R.drawable.notification_icon_unread_bottom);
                } else {
                    holder.iconView.setImageResource(R.drawable.notification_icon_read_bottom);
                }
            } else {
                holder.headerText.setVisibility(View.GONE);
                if (position + 1 < getCount()) {
                    if (isFirstInGroup(position + 1)) {
                        if (unread) {
                            holder.iconView.setImageResource(R.drawable.notification_icon_unread_top);
                        } else {
                            holder.iconView.setImageResource(R.drawable.notification_icon_read_top);
                        }
                    } else {
                        if (unread) {
                            holder.iconView.setImageResource(R.drawable.notification_icon_unread);
                        } else {
                            holder.iconView.setImageResource(R.drawable.notification_icon_read);
                        }
                    }
                } else {
                    if (unread) {
                        holder.iconView.setImageResource(R.drawable.notification_icon_unread_top);
                    } else {
                        holder.iconView.setImageResource(R.drawable.notification_icon_read_top);
                    }
                }

            }
        }
        return convertView;

    }

    /**
     * Only records the first visible row while touch scrolling, logging a move toward smaller
     * indices. It never changes items or loading state.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (isScrolling) {
            if (firstVisibleItem < lastFirstVisibleItem) {
                Logger.i(TAG, "DOWN");
            }
            if (firstVisibleItem == lastFirstVisibleItem) {
                return;
            }
            lastFirstVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScrolling = true;
        } else {
            isScrolling = false;
        }
        int itemsLastIndex = getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && lastPosition == lastIndex) {
            Logger.d(TAG, "itemsLastIndex =" + itemsLastIndex);
            Logger.d(TAG, "lastIndex =" + lastIndex);
        }

        Logger.d(TAG, "view.getCount() = " + view.getCount());
        Logger.d(TAG, "mlist_size =" + items.size());
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
            // This local shadows the field of the same name. view.getCount counts any header or
            // footer views attached to the list, not just items.
            int lastPosition = view.getLastVisiblePosition();
            if (lastPosition == view.getCount() - 1) {
                // reached the end of the list: load the next page
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "mPageLastId = " + pageLastId);
                        isLoading = true;
                        // An empty firstId with the current cursor as lastId requests the page
                        // after pageLastId.
                        loadInformationList("",
                                String.valueOf(pageLastId));
                    }
                }, 200);
            }
        }
    }

    /**
     * Same value as getCount.
     */
    public int getItemCount() {
        return getCount();
    }

    /**
     * Returns paging, selection and loading state to their starting values and empties the list.
     * isEditMode is kept, so checkboxes on the next page follow the current mode after REFRESH.
     */
    public void reset() {
        isAllSelected = false;
        isLoading = false;
        isScrolling = false;
        pageLastId = "";
        clearCheckStates();
        clearItems();
        notifyDataSetChanged();
    }

    /**
     * Lets getView apply its first-bind checkbox initialisation again for every position.
     */
    public void clearCheckStates() {
        if (checkedStates == null) {
            return;
        }
        checkedStates.clear();
    }

    /**
     * Returns the live list, not a copy. Changes made by a caller show up only after
     * notifyDataSetChanged.
     */
    public List<InformationItem> getItems() {
        return items;
    }

    /**
     * Compares the first ten characters, dd-MM-yyyy, of this item's time and the previous item's
     * time. Position 0 always starts a group, negative positions never do, and a position past the
     * end returns false.
     */
    private boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        } else if (position < 0) {
            return false;
        }

        InformationItem thisInfo = (InformationItem) getItem(position);
        InformationItem prevInfo = (InformationItem) getItem(position - 1);
        if (thisInfo == null || prevInfo == null) {
            return false;
        }

        String thisTime = thisInfo.getTime();// dd-MM-yyyy HH:mm:ss
        String prevTime = prevInfo.getTime();
        thisTime = thisTime.substring(0, 10);
        prevTime = prevTime.substring(0, 10);

        if (prevTime == null || thisTime == null) {
            return false;
        }

        return !thisTime.equals(prevTime);
    }

    public void clearItems() {
        if (items == null) {
            return;
        }
        items.clear();
    }

    /**
     * Matches by id through id.equals, so id must not be null.
     */
    public void removeItem(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).getId())) {
                items.remove(i);
            }
        }
    }

    /**
     * Returns 0 for an empty list or a negative position, 2 when the row is the last of its day
     * group, and 1 otherwise.
     */
    @Override
    public int getHeaderState(int position) {
        final int itemCount = getCount();

        // header state codes understood by PinnedHeaderListView
        if (itemCount == 0 || position < 0) {
            return 0;
        } else {
            if (isLastInGroup(position)) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * The list's last row returns false, because getItem at position + 1 is null. For example,
     * with rows 0 and 1 on one day and row 2 on the next, row 1 returns true, and rows 0 and 2
     * return false.
     */
    private boolean isLastInGroup(int position) {
        InformationItem thisInfo = (InformationItem) getItem(position);
        InformationItem nextInfo = (InformationItem) getItem(position + 1);

        if (thisInfo == null || nextInfo == null) {
            return false;
        }

        String thisTime = thisInfo.getTime();// dd-MM-yyyy HH:mm:ss
        String nextTime = nextInfo.getTime();
        thisTime = thisTime.substring(0, 10);
        nextTime = nextTime.substring(0, 10);

        if (thisTime == null || nextTime == null) {
            return false;
        }

        if (!thisTime.equals(nextTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills header_tv in the pinned header with the day title of the row at position, the same
     * text getView uses for each group's header.
     */
    @Override
    public void configureHeaderView(View view, int position, int alpha) {
        String time = ((InformationItem) getItem(position)).getTime();

        Logger.w(TAG, "header = " + time);
        if (!TextUtils.isEmpty(time)) {
            TextView tvHeader = view.findViewById(R.id.header_tv);
            tvHeader.setText(formatHeaderTitle(time));
        }
    }

    /**
     * Keeps characters 0 to 2, the day and its dash, and appends the localized month name chosen
     * from characters 3 and 4. A month code outside 01 to 12 appends nothing, leaving just dd-. A
     * string shorter than five characters throws.
     */
    private String formatHeaderTitle(String time) {
        if (time == null) return "";
        String monthString = "";

        String monthNum = time.substring(3, 5);
        if (monthNum.equals("01")) {
            monthString = context.getString(R.string.January);
        } else if (monthNum.equals("02")) {
            monthString = context.getString(R.string.February);
        } else if (monthNum.equals("03")) {
            monthString = context.getString(R.string.March);
        } else if (monthNum.equals("04")) {
            monthString = context.getString(R.string.April);
        } else if (monthNum.equals("05")) {
            monthString = context.getString(R.string.May);
        } else if (monthNum.equals("06")) {
            monthString = context.getString(R.string.June);
        } else if (monthNum.equals("07")) {
            monthString = context.getString(R.string.July);
        } else if (monthNum.equals("08")) {
            monthString = context.getString(R.string.August);
        } else if (monthNum.equals("09")) {
            monthString = context.getString(R.string.September);
        } else if (monthNum.equals("10")) {
            monthString = context.getString(R.string.October);
        } else if (monthNum.equals("11")) {
            monthString = context.getString(R.string.November);
        } else if (monthNum.equals("12")) {
            monthString = context.getString(R.string.December);
        }

        return time.substring(0, 3) + monthString;
    }

    /**
     * Sends the id with the app's current access token. On success the row is removed by id, a
     * confirmation toast is shown and the list is redrawn. onFinished shows the timeout toast.
     */
    public void deleteInformation(final String id) {
        DeleteInformationRequestBody requestBody = new DeleteInformationRequestBody(id, KidsWatchApp.getInstance()
                .getAccessToken());
        ApiClient.getApi().deleteInformation(requestBody, new BaseCallback<BaseResponse>(context, InformationAdapter.class.getSimpleName()) {

            @Override
            public void onDataReceived(BaseResponse response) {

                removeItem(id);
                Toast.makeText(context,
                        context.getString(R.string.deleteinformation_OK), Toast.LENGTH_SHORT)
                        .show();
                Logger.d(TAG, "delete the check button which has be choose");

                notifyDataSetChanged();

            }

            @Override
            public void onFinished() {
                Logger.w(TAG, "DoAfterFailure");
                Toast.makeText(context,
                        context.getString(R.string.error_config_timeout), Toast.LENGTH_SHORT)
                        .show();
            }

        });
    }

    public void loadInformationList(final String firstId, final String lastId) {
        Logger.i(TAG, "firstId: " + firstId + "  lastId: " + lastId);

        // Syncs the user's language before the request is sent.
        LanguageUtils.syncUserLanguage();

        ApiClient.getApi().getInformationList(firstId, lastId, new BaseCallback<GetInformationListResponse>(context, InformationAdapter.class.getSimpleName()) {
            @Override
            public void onDataReceived(GetInformationListResponse response) {
                // A null or empty page leaves items and pageLastId untouched, so the next scroll
                // to the end asks with the same cursor again; pull to refresh works again.
                if (response.informs == null) {
                    isLoading = false;
                    TabNotificationsActivity.refreshAllowed = true;
                    notifyListChanged();
                    return;
                }
                Logger.d(TAG, "receive data num = " + response.informs.size());
                if (response.informs.size() == 0) {
                    isLoading = false;
                    TabNotificationsActivity.refreshAllowed = true;
                    notifyListChanged();
                    return;
                }

                for (GetInformationListResponse.InformationResponseItem res : response.informs) {
                    Logger.d(TAG, "type = " + res.type);
                    InformationItem item = new InformationItem(res.inform_id,
                            res.title, res.text, res.time, res.unread,
                            res.kid);
                    items.add(item);
                    // Assigned inside the loop, so after any non-empty page it holds that
                    // response's page_last_id.
                    pageLastId = response.page_last_id;
                }
                Logger.d(TAG, "mlist_size =" + items.size());

                // Drops later duplicates of earlier entries. Two entries count as the same if they
                // are the same object or have the same id, so two distinct messages stamped with
                // the same second are both kept. j runs from the end down, so removing index j
                // never shifts an index still to be checked in this pass.
                for (int i = 0; i < items.size(); i++) {
                    for (int j = items.size() - 1; j > i; j--) {
                        if ((items.get(i) == items.get(j))
                                || (items.get(i).getId()
                                .equals(items.get(j).getId()))) {
                            items.remove(j);
                            Logger.e(TAG,
                                    "remove the same list data, position = "
                                            + j);
                        }
                    }
                }

                // Parses both times with the dd-MM-yyyy HH:mm:ss pattern through CommonUtil. It
                // then compares the decimal text of the second item's value with the first's, with
                // the arguments swapped for a descending order.
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        InformationItem s1 = (InformationItem) o1;
                        InformationItem s2 = (InformationItem) o2;

                        String time1 = s1.getTime();
                        String time2 = s2.getTime();
                        long date1 = new CommonUtil().parseDate(
                                "dd-MM-yyyy HH:mm:ss", time1);
                        long date2 = new CommonUtil().parseDate(
                                "dd-MM-yyyy HH:mm:ss", time2);
                        return ((String.valueOf(date2)).compareTo(String
                                .valueOf(date1)));
                    }
                });
                Intent intentRefresh = new Intent();
                intentRefresh.setAction("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver");
                intentRefresh.putExtra("OPERATE", "REFRESH");
                context.sendBroadcast(intentRefresh);
                isLoading = false;
                // When items reach or pass the list view's row count, smooth scrolls to that count
                // as a position.
                int listviewCount = listView.getCount();
                if (items.size() >= listviewCount) {
                    listView.smoothScrollToPosition(listviewCount);
                }

                notifyListChanged();
                notifyDataSetChanged();

                // The empty-page returns above leave the progress dialog as it was.
                TabNotificationsActivity.refreshAllowed = true;
                TabNotificationsActivity.dismissProgressDialog();
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                super.handleErrorCode(errorCode, response);
                Logger.w(TAG, "handleErrorResponseMessage");
                isLoading = false;
                TabNotificationsActivity.refreshAllowed = true;
                notifyListChanged();
            }

            @Override
            public void onFinished() {
                Logger.w(TAG, "DoAfterFailure");
                isLoading = false;
                TabNotificationsActivity.refreshAllowed = true;
                notifyListChanged();
            }
        });
    }
}
