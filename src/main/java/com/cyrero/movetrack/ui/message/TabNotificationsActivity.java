/*
 * Runs the notification list screen: a pinned-header list fed by MessageListAdapter, a
 * pull-to-refresh wrapper, and an edit bar for selecting and deleting rows. The edit, select-all
 * and delete buttons never touch rows directly; they broadcast an OPERATE extra on the
 * TimeLineCell action. A receiver registered on the application context listens for two actions
 * that show or hide the edit bar and the edit button. Tapping a row opens
 * TabNotificationContentActivity with request code 100, and its return resets and reloads the
 * list. Each pause leaves edit mode and resets the select-all toggle.
 */
package com.cyrero.movetrack.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.LanguageUtils;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.dialog.LoadingDialog;
import com.cyrero.movetrack.ui.map.MapActivity;
import com.cyrero.movetrack.ui.message2.InformationItem;

import java.util.ArrayList;

public class TabNotificationsActivity extends BaseActivity {
	private ImageView mapButton;
	private View editBar;
	private Button editButton;
	private Button selectAllButton;
	private Button deleteButton;
	private SwipeRefreshLayout refreshLayout;
	private PinnedHeaderListView listView;
	private MessageListAdapter adapter;
	/**
	 * Odd means the next select-all click selects every row; even means it clears them. Because it
	 * is static it outlives the activity, so onPause, onDestroy and the delete button put it back
	 * to 1.
	 */
	private static int selectAllToggle = 1;
	private static LoadingDialog progressDialog;


	/**
	 * This class only sets it to false; each answer to the list request sets it back. While it is
	 * false, pulls only stop the spinner without reloading.
	 */
	public static boolean refreshAllowed = true;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// Only the detail screen's request code reloads, and its result code is ignored.
		// selectAllToggle was already reset to 1 by onPause when the detail screen covered this
		// one.
		case 100:
			adapter.reset();
			selectAllButton.setText(getResources().getString(R.string.tl_select_all));
			adapter.loadInformationList("", "20");
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
	
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			Logger.info("Information", "onRefresh");
			// The spinner always stops after 500 ms on the main thread. A reload happens only when
			// refreshAllowed is true, and the flag is cleared first, so more pulls before the list
			// answers do nothing.
			new Handler().postDelayed(()->{
				refreshLayout.setRefreshing(false);
				if (refreshAllowed) {
					refreshAllowed = false;
					adapter.reset();
					selectAllButton.setText(getResources().getString(R.string.tl_select_all));
					adapter.loadInformationList("", "20");
					Logger.info("Information", "onRefresh done");
				}
			},500);


		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("Information", "onCreate");
		setContentView(R.layout.activity_timeline_main);
		LanguageUtils.syncUserLanguage();


		listView = this.findViewById(R.id.timeline_list_view);
		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
		refreshLayout.setOnRefreshListener(refreshListener);

		editBar = this.findViewById(R.id.time_line_edit_bar);
		editButton = this.findViewById(R.id.timeline_edit_button);
		editButton.setVisibility(View.GONE);
		
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Logger.info("Information", "onItemClick_parent: "+ position);
			// position is used directly as an index into adapter.getItems().
			InformationItem item = adapter.getItems().get(position);

			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("title", item.getTitle());
			intent.putExtra("time", item.getTime());
			intent.putExtra("content", item.getMessage());
			intent.putExtra("unread", item.isUnread());
			intent.putExtra("informationId", item.getId());
			Bundle bundle = new Bundle();
			// This cast needs getItems() to return an ArrayList at run time, or it throws
			// ClassCastException. Both bundles are merged into the same extras.
			bundle.putParcelableArrayList("listmodel", (ArrayList<InformationItem>) adapter.getItems());
			intent.putExtras(bundle);

			Bundle mbundle = new Bundle();
			mbundle.putParcelable("infoitem", item);
			intent.putExtras(mbundle);
			intent.setClass(getApplication(), TabNotificationContentActivity.class);
			startActivityForResult(intent, 100);
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Entering edit mode needs at least one row. Leaving works from any state and
				// hides the bar without resetting selectAllToggle.
				if (editBar.getVisibility() != View.VISIBLE) {
					if (adapter.getItemCount() != 0) {
						Intent intent = new Intent();
						intent.setAction("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver");
						intent.putExtra("OPERATE", "SELECT_EDIT");
						TabNotificationsActivity.this.sendBroadcast(intent);
						editBar.setVisibility(View.VISIBLE);
					}

				} else {
					Intent intent = new Intent();
					intent.setAction("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver");
					intent.putExtra("OPERATE", "SELECT_UNEDIT");
					TabNotificationsActivity.this.sendBroadcast(intent);
					editBar.setVisibility(View.INVISIBLE);
				}
			}
		});

		selectAllButton = this.findViewById(R.id.select_all_button);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting from 1, the first click sends SELECT_ALL, relabels the button to
				// unselect, and makes the toggle 2. The second click sends UN_SELECT_ALL and makes
				// it 3, and so on.
				if (selectAllToggle % 2 == 1) {
					selectAllButton.setText(getResources().getString(R.string.unselect_all));
					Intent intent = new Intent();
					intent.setAction("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver");
					intent.putExtra("OPERATE", "SELECT_ALL");
					TabNotificationsActivity.this.sendBroadcast(intent);
				} else {
					selectAllButton.setText(getResources().getString(R.string.tl_select_all));
					Intent intent = new Intent();
					intent.setAction("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver");
					intent.putExtra("OPERATE", "UN_SELECT_ALL");
					TabNotificationsActivity.this.sendBroadcast(intent);
				}

				selectAllToggle++;
			}
		});

		deleteButton = this.findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the selected rows is left to the receivers of SELECT_DELETE; this
				// screen only resets the toggle and closes the edit bar.
				Intent intent = new Intent();
				intent.setAction("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver");
				intent.putExtra("OPERATE", "SELECT_DELETE");
				TabNotificationsActivity.this.sendBroadcast(intent);
				selectAllToggle = 1;
				editBar.setVisibility(View.INVISIBLE);
			}
		});

		mapButton = this.findViewById(R.id.contentBack);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});

		View viewHeader = getLayoutInflater().inflate(R.layout.list_time_line_header, listView, false);
		listView.setPinnedHeader(viewHeader);
		adapter = new MessageListAdapter(getApplication(), listView);
		// PinnedHeaderListView.setAdapter casts the adapter to HeaderAdapter, and the next line
		// uses it as the scroll listener, so MessageListAdapter must implement both.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		// Runs before the first loadInformationList call below, so it sizes the list from what the
		// freshly built adapter holds.
		fitListHeight(listView);
		listView.setSmoothScrollbarEnabled(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TabNotificationsActivityReceiver");
		filter.addAction("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TAB_NOTIFICATION_LIST_CHANGE_ACTION");
		getApplicationContext().registerReceiver(receiver, filter);

		// Clears first so the first load starts from an empty adapter.
		adapter.clearItems();
		adapter.loadInformationList("", "20");

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.info("Information", "onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.menu_account, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onDestroy() {

		Logger.info("Information", "onDestroy");
		selectAllToggle = 1;
		System.gc();

		adapter.clearItems();
		// Both receivers sit on the application context: a screen left registered would still
		// select and delete its rows on the next screen's broadcasts.
		getApplicationContext().unregisterReceiver(receiver);
		adapter.unregisterReceiver();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.info("Information", "onOptionsItemSelected");
		// Consumes the settings item and does nothing else with it; other items go to the base
		// class.
		if (item.getItemId() == R.id.action_settings)
			return true;
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		Logger.info("Information", "onPause");
		// Pausing, including when the detail screen opens, leaves edit mode: the cells get
		// SELECT_UNEDIT and the bar hides.
		selectAllToggle = 1;
		Intent intent = new Intent();
		intent.setAction("com.cyrero.movetrack.ui.Notifications.TimeLineCell.dynamicReceiver");
		intent.putExtra("OPERATE", "SELECT_UNEDIT");
		TabNotificationsActivity.this.sendBroadcast(intent);
		editBar.setVisibility(View.INVISIBLE);
		super.onPause();

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is non-null here because the filter admits only the two actions added in
			// onCreate.
			String intentAction = intent.getAction();

			if (intentAction.equals("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TabNotificationsActivityReceiver")) {

				String operate = intent.getStringExtra("OPERATE");
				if (operate == null) {
					return;
				}
				// SELECT_EDIT shows the bar only if it is hidden and the adapter has rows, and
				// SELECT_UNEDIT hides it. A missing OPERATE returns early, and any other value
				// matches neither branch.
				if (operate.equals("SELECT_EDIT")) {
					if ((editBar.getVisibility() != View.VISIBLE) && adapter.getItemCount() != 0) {
						editBar.setVisibility(View.VISIBLE);
					}

				}

				if (operate.equals("SELECT_UNEDIT")) {
					if (View.INVISIBLE != editBar.getVisibility()) {
						editBar.setVisibility(View.INVISIBLE);
					}

				}

			} else {
				if (intentAction.equals("com.cyrero.movetrack.ui.Notifications.TabNotificationsActivity.TAB_NOTIFICATION_LIST_CHANGE_ACTION")) {
					// The edit button follows the list contents: visible with at least one row,
					// invisible when the list is empty or the adapter does not exist yet.
					if (adapter != null && adapter.getCount() > 0) {
						editButton.setVisibility(View.VISIBLE);
					} else {
						editButton.setVisibility(View.INVISIBLE);
					}
				}
			}

		}
	};
	
	/**
	 * Adds up each row's height, measured with unspecified size specs, plus one divider between
	 * each pair of rows. For example, three rows of 50 px with a 2 px divider give 150 + 2 × 2 =
	 * 154. Each row is built fresh, with no recycled view.
	 */
	private void fitListHeight(ListView listView) {

		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);

	}

	/**
	 * Hides the shared dialog and drops the reference, so a second call does nothing.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog = null;
		}
	}
}
