/*
 * Shows a drop-down list of saved usernames under a TextView, built once by the constructor.
 * Tapping a name puts it into the anchor and closes the popup. The delete button removes that
 * name's row from the content provider's user table and from the list. The adapter reads the outer
 * usernames field directly, and setUsernames does not notify it, so the list should be set before
 * showPopup.
 */
package com.cyrero.movetrack.ui.user;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.dataservice.InfoProviderContract;

import java.util.ArrayList;

public class UsernameHistoryPopup {

    private Context context;

    private TextView anchorView;

    private ArrayList<String> usernames = new ArrayList<>();

    private ListView listView;

    private View popupView;

    private PopupWindow popupWindow;

    /**
     * 0 means the popup takes the anchor's width. If the anchor has not been laid out yet,
     * getWidth also returns 0.
     */
    private int popupWidth = 0;

    private UsernameHistoryAdapter adapter;

    public UsernameHistoryPopup(Context context, TextView anchorView, int popupWidth) {
        this.context = context;
        this.anchorView = anchorView;
        this.popupWidth = popupWidth;
        setupPopup();
    }

    private void setupPopup() {
        adapter = new UsernameHistoryAdapter(context);
        popupView = LayoutInflater.from(context).inflate(R.layout.widget_username_list, null);
        listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        if (popupWindow == null) {
            if (popupWidth == 0)
                popupWidth = anchorView.getWidth();
            popupWindow = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // set drawable
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
            // Focusable plus outside-touchable lets a tap outside the popup, or the back key,
            // dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    public void setUsernames(ArrayList<String> usernames) {
        this.usernames = usernames;
    }

    public boolean isPopupShowing() {
        return null != popupWindow && popupWindow.isShowing();
    }

    public void showPopup() {
        if (null != popupWindow) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    public void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public class UsernameHistoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public UsernameHistoryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of throwing.
            return null == usernames ? 0 : usernames.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read usernames by position directly, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Click listeners are attached only when a row is first inflated, and the TextView is
            // kept in the tag for recycled rows.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_username, null);
                textView = convertView.findViewById(R.id.username);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up the tapped row's current position, like the delete handler
                        // below, since recycled rows move between positions.
                        popupWindow.dismiss();
                        anchorView.setText(usernames.get(listView.getPositionForView(view)));
                    }
                });

                ImageButton deleteUsernameButton = convertView.findViewById(R.id.deleteUsernameButton);
                convertView.setTag(textView);

                deleteUsernameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the user row whose user_name matches, removes it from the list,
                        // and closes the popup once no names remain. A recycled row shows another
                        // position than the one it was made for, so the position is read at tap time.
                        int position = listView.getPositionForView(v);
                        Uri uri = InfoProviderContract.UserColumns.CONTENT_URI;
                        // Deletes the provider rows whose user.user_name equals the listed name;
                        // the name is passed as a selection argument.
                        context.getContentResolver().delete(uri, "user.user_name =?", new String[]{usernames.get(position)});
                        usernames.remove(position);
                        adapter.notifyDataSetChanged();

                        if (usernames.isEmpty()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            } else {
                textView = (TextView) convertView.getTag();
            }

            // Set on every call so a recycled row shows the name for its current position.
            textView.setText(usernames.get(position));
            return convertView;
        }
    }
}
