/*
 * Lists the account's kids and keeps that list, KidDataManager and the local kid table in step.
 * Each resume calls refreshKids, which loads from the server when the network is up and from the
 * content provider when it is not. A bus event can also pick either source. Server kids whose
 * coordinates AddressResolver cannot turn into text are queued by index.
 * updateLocationDescriptions and processLocationQueue then resolve them one at a time through an
 * address API before showKids runs. showKids publishes the list, rewrites the table and updates
 * the adapter. The loading flag keeps two loads from overlapping.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.QuestionnaireManager;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.BooleanHolder;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.cyrero.movetrack.common.utils.AddressResolver;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.GetAddressByLatLngResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidsListResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.checkMessage.CheckMessageServiceOne;
import com.cyrero.movetrack.ui.checkMessage.CheckMessageServiceTwo;
import com.cyrero.movetrack.ui.map.SetElectronicFenceActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class KidListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = KidListActivity.class.getSimpleName();
	/**
	 * True for two seconds after the first back press; a second press inside that window leaves
	 * the screen.
	 */
	private boolean backPressedOnce = false;
	private Toolbar toolbar;
	private ImageView backButton;
	private ImageButton addButton;
	private TextView refreshButton; 
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout progressLayout;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private KidsListAdapter adapter;
	private List <KidListItem> kidList;
	private Dialog guideDialog;
	private boolean loading = false; // track whether a data fetching is in progress
    private boolean needsRefresh = false;
    /**
     * Returns at once when notifications are enabled; otherwise it shows a dialog that cannot be
     * cancelled and whose positive button opens a settings screen for this package.
     */
    private void showNotificationPermissionDialog() {
    	boolean notifyEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
		if(notifyEnabled){
			return;
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(R.string.finger_notification_permission_msg);
		builder.setPositiveButton(R.string.go_settings, (dialog, which) -> {
			int systemVersion = android.os.Build.VERSION.SDK_INT;
			// API 21 to 25 opens the app's notification settings with package and uid extras, API
			// 19 opens app details, and every other level opens app details in a new task.
			if (systemVersion >= Build.VERSION_CODES.LOLLIPOP && systemVersion < Build.VERSION_CODES.O) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra("app_package", getPackageName());
					intent.putExtra("app_uid", getApplicationInfo().uid);
					startActivity(intent);
			} else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT){
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		builder.show();
	}

	private void loadKidsFromServer(){
		// A second call while a load is running only hides the progress views and returns; the
		// running load resets the flag when it ends.
		if(loading)	{
			setLoading(false);
			return;
		}
		loading = true;
		ApiClient.getApi().getKidsList(
				new BaseCallback<GetKidsListResponse>(this, KidListActivity.class.getSimpleName()) {
				@Override
				public void onDataReceived(
						GetKidsListResponse getKidsListResponse) {
					List<kidItem> resultKids = new ArrayList<>();
					if(getKidsListResponse!=null && getKidsListResponse.kids!=null) {
						List<Integer> unresolvedLocationList = new ArrayList<>();
						for (int index = 0; index < getKidsListResponse.kids.size(); index++) {
							kidItem item = getKidsListResponse.kids.get(index);
							// Only kids with exactly two coordinates are resolved; the index of
							// each one that yields no text is queued for the remote lookup.
							if(item.location!=null && item.location.size()==2){
								String currentLocationDescription =
										AddressResolver.reverseGeocode(KidListActivity.this,
												item.location.get(0), item.location.get(1));
								if(!TextUtils.isEmpty(currentLocationDescription)) {
									item.location_desc = currentLocationDescription;
									getKidsListResponse.kids.set(index, item);
								}else{
									unresolvedLocationList.add(index);
								}
							}
						}
						resultKids = getKidsListResponse.kids;
						// When the queue is not empty, showKids is reached through
						// updateLocationDescriptions, so this path returns here and does not show
						// the list a second time.
						if(unresolvedLocationList.size() > 0){
							try {       //update location from google
								updateLocationDescriptions(resultKids, unresolvedLocationList);
								return;
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
					showKids(resultKids);

				}

				@Override
				public void onFinished() {
					// Clears the progress views and the loading flag after a reply.
					setLoading(false);
					adapter.notifyDataSetChanged();
					loading = false;
				}

				@Override
				public void handleErrorCode(int code, Response response) {
					super.handleErrorCode(code, response);
					setLoading(false);
					adapter.notifyDataSetChanged();
					loading = false;
				}
			});
	}
	private void loadKidsFromDb(){
		// Uses the same in-progress guard as loadKidsFromServer, and reads only the current
		// account user's rows.
		if(loading)	{
			setLoading(false);
			return;
		}
		loading = true;
		Cursor cursor=getContentResolver().query(
				InfoProviderContract.KidColumns.buildUserUri(KidsWatchApp.getInstance().getAccountUserId()),
				null, null, null, null);
		if (cursor != null) {

			// Zero rows leave the adapter, kidList and KidDataManager as they were; only a
			// non-empty result replaces them.
			if (cursor.getCount() > 0) {
				// remove all kids info first, then rebuild it from the cursor
				KidDataManager.getInstance().clearKids();
				kidList.clear();
				cursor.moveToFirst();
				List<kidItem> kidItemList = new ArrayList<kidItem>();
				do{
					kidItem item = new kidItem();
					MediaUtils.fillKidItemFromCursor(cursor, item);
					kidItemList.add(item);
					KidListItem itemWithName = new KidListItem(item.nickname,
							item.location_desc,item.local_profile,item.kid_id,item.last_update_time);
					kidList.add(itemWithName);
				}while (cursor.moveToNext());
				KidDataManager.getInstance().setKids(kidItemList);
				// Rows read from the database set the adapter's useLocalProfile flag to false,
				// while showKids sets it to true.
				adapter.setUseLocalProfile(false);
				adapter.setKids(kidList);
				adapter.notifyDataSetChanged();
			}
			cursor.close();
		}
		loading = false;
		setLoading(false);
	}
	private Runnable buildUiRunnable() {
		// The survey dialog is posted to the UI thread and skipped when the activity is already
		// finishing.
		return () -> runOnUiThread(() -> {
			if (isFinishing()) return;
			QuestionnaireManager.getInstance().showSurveyDialog(KidListActivity.this);
		});
	}
	private void showGuideDialog() {
		// The dialog is built and shown only while guideDialog is null, so it appears at most once
		// for each activity instance.
		if (guideDialog == null) {
			guideDialog = new Dialog(this);
			guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			guideDialog.setContentView(R.layout.progressbar_guide);
			TextView add = guideDialog.findViewById(R.id.add);
			TextView dismiss = (TextView) guideDialog
					.findViewById(R.id.dialog_dismiss);
			if (!guideDialog.isShowing()) {
				guideDialog.show();
			}
			add.setOnClickListener(v -> {
				guideDialog.dismiss();
				startActivity(new Intent(KidListActivity.this,
						AddDeviceStartActivity.class));

			});
			dismiss.setOnClickListener(v -> guideDialog.dismiss());
		}
	}

	public void refreshKids() {
		setLoading(true);
		// The choice between server and database depends only on whether the network is available
		// at the moment of the call.
		if (KidsWatchApp.getInstance().isNetworkAvailable()) {
			loadKidsFromServer();
		} else {
			loadKidsFromDb();
			
		}
	}

	@Override
	public void onBackPressed() {
		if (backPressedOnce) {
			super.onBackPressed();
			return;
		}
		this.backPressedOnce = true;
		CommonUtil.showShortToast(this, getString(R.string.pressBackToQuit));
		// After 2000 ms the flag is cleared, so a later single press shows the toast again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				backPressedOnce = false;

			}
		}, 2000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		// The button with id refresh_button shows progress and then calls
		// CommonUtil.unbindDeviceAndLogout.
		case R.id.refresh_button:
			setLoading(true);
			CommonUtil.unbindDeviceAndLogout(KidListActivity.this,KidListActivity.class.getSimpleName(),true);
			break;
		case R.id.add_btn:
			// Adding a device is only offered once KidDataManager has a user.
			if (KidDataManager.getInstance().getUser() != null) {
				startActivity(new Intent(this, AddDeviceStartActivity.class));

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kidlist);
		// Asks for the survey now; the runnable shows it on the UI thread once the fetch calls it
		// back.
		QuestionnaireManager.getInstance().fetchSurvey(this, buildUiRunnable());
		toolbar = findViewById(R.id.kid_list_toolbar);
		setSupportActionBar(toolbar);
		toolbar.hideOverflowMenu();
		ActionBar ab = getSupportActionBar();
		if(ab!=null){
			ab.setDisplayHomeAsUpEnabled(false);
			//remove default title
			ab.setDisplayShowTitleEnabled(false);
		}

		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		addButton = findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
		refreshButton = findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(this);
		
		swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
	    swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorSwipe));
	    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	            refreshKids();
	        }
	    });
	    
	    progressLayout = findViewById(R.id.progress_layout);
		
		recyclerView = findViewById(R.id.kids_list_view);
		// A single-column vertical staggered grid, which works as a plain vertical list.
		layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		kidList = new ArrayList<>();
		adapter = new KidsListAdapter(this, kidList);
		recyclerView.setAdapter(adapter);
		
		// Both message-check services are started each time the activity is created.
		startService(new Intent(this,CheckMessageServiceOne.class));
		startService(new Intent(this,CheckMessageServiceTwo.class));
		showNotificationPermissionDialog();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown on this screen.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// The activity stays registered only between onResume and onPause, so receiveEvent fires
		// only while it is in the foreground.
		KidsWatchApp.getInstance().getBus().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshKids();

		KidsWatchApp.getInstance().getBus().register(this);

	}
	
	@Subscribe
	public void receiveEvent(BooleanHolder message) {
		if(message.getValue()){
			// true reloads from the server and false reloads from the local table, both under the
			// same loading guard.
			loadKidsFromServer();
		}else{
			loadKidsFromDb();
		}
	}


	public void setLoading(boolean b) {
		if (b) {
			progressLayout.setVisibility(View.VISIBLE);
            // setRefreshing is posted to the layout's message queue, so the spinner changes after
            // any pending layout work.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

		} else {
			progressLayout.setVisibility(View.GONE);
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

		}
	}
	/**
	 * Handles the head of the queue and waits for its reply; processLocationQueue then drops that
	 * index and calls back in. For example, a queue of [1, 3] asks about kid 1, then kid 3, and
	 * finally calls showKids with an empty queue.
	 */
	private synchronized void updateLocationDescriptions(final List<kidItem> kids, final List<Integer> locationList){
		if(locationList==null || locationList.size()==0){
			showKids( kids );
			return;
		}
		Logger.log(TAG,"updateLocationInServer positions.size = "+locationList.size());
		// The head is only read here; the callbacks read it again and then remove it, so the kids
		// at the other indexes are not touched.
		int position = locationList.get(0);
		kidItem item = kids.get(position);
		if (item.location!=null && item.location.size()==2) {
			double latitude = item.location.get(0);
			double longitude = item.location.get(1);
			ApiClient.getApi().getAddressByLatLngInGoogle(
					latitude, longitude, CommonUtil.getLanguage(),
					new BaseCallback<GetAddressByLatLngResponse>(getApplicationContext(),
							SetElectronicFenceActivity.class.getSimpleName()) {
						@Override
						public void onDataReceived(GetAddressByLatLngResponse getAddressByLatLngResponse) {
							Logger.log(TAG,"updateLocationInServer get location in server = "+getAddressByLatLngResponse.addr);
							int position = locationList.get(0);
							kidItem item = kids.get(position);
							// The address text from the reply overwrites location_desc for that
							// kid.
							item.location_desc = getAddressByLatLngResponse.addr;
							kids.set(position, item);
							processLocationQueue(kids,locationList);
						}

						@Override
						public void onFinished() {
							Logger.log(TAG,"updateLocationInServer get location in server error");
							processLocationQueue(kids,locationList);
						}

						@Override
						public void handleErrorCode(int errorCode, Response errorResponse) {
							Logger.log(TAG,"updateLocationInServer  handleError get location in server error");
							processLocationQueue(kids,locationList);
						}
					});
		}else{
			processLocationQueue(kids,locationList);
		}
	}
	/**
	 * Every row under CONTENT_URI is deleted before the new rows are bulk inserted, so an empty
	 * array empties the table.
	 */
	private void replaceKidsInDb(ContentValues[] kids){
			getContentResolver().delete(
					InfoProviderContract.KidColumns.CONTENT_URI,
					null, null);
			getContentResolver().bulkInsert(
					InfoProviderContract.KidColumns.CONTENT_URI,
					kids);
	}
	private void showKids(List<kidItem> kidItems) {
		try {
			// KidDataManager receives the list before the "notification_kid_id" extra is matched,
			// so the chosen index refers to this same list.
			KidDataManager.getInstance().setKids(kidItems);
			// Opened from a notification: its kid becomes the current one and is scrolled to.
			for (int i = 0; i < kidItems.size(); i++) {
				if (kidItems.get(i).kid_id.equals(getIntent().getStringExtra("notification_kid_id"))) {
					KidDataManager.getInstance().setCurrentKidIndex(i);
					recyclerView.scrollToPosition(i);
				}
			}
			kidList.clear();
			List<ContentValues> kidObjectList = new ArrayList<ContentValues>();
			for (kidItem item : kidItems) {
				// Times of zero or below are stored and shown as an empty string; for example, 0
				// becomes "" and 1500 becomes "1500".
				String lastUpdateTime = item.time<=0 ? "" : String.valueOf( item.time );
				KidListItem itemWithName = new KidListItem(
						item.nickname,
						item.location_desc,
						item.profile_url,
						item.kid_id,
						lastUpdateTime);
				kidList.add(itemWithName);

				ContentValues kid = new ContentValues();
				kid.put("age",
						Long.toString(item.birthday));
				kid.put("gender", item.gender);
				kid.put("height", item.height);
				kid.put("weight", item.weight);
				kid.put("user_id",
						KidsWatchApp.getInstance().getAccountUserId());
				// location_icon is always stored as "1", and the coordinates are added only when
				// the location has exactly two values.
				kid.put("location_icon", "1");
				kid.put("nickname",
						item.nickname);
				kid.put("profile", item.profile);
				kid.put("server_id",
						item.kid_id);
				kid.put("watch_imei", item.watch_imei);
				kid.put("watch_number",
						item.watch_number);
				kid.put("relationship",
						item.relationship);
				kid.put("admin", item.admin);
				kid.put("location_desc",
						item.location_desc);
				kid.put("last_updated_time",
						lastUpdateTime);
				kid.put("loc_type",
						item.loc_type);
				if (item.location!=null && item.location.size()==2) {
					kid.put("location_lat",
							Double.toString(item.location.get(0)));
					kid.put("location_lgn",
							Double.toString(item.location.get(1)));
				}
				kidObjectList.add(kid);
			}
			// The whole table is replaced, so an empty server result also clears it.
			replaceKidsInDb(kidObjectList.toArray(new ContentValues[kidObjectList.size()]));

			// An empty list shows the add-device guide, and the adapter only gets the empty list
			// while needsRefresh is set.
			if(kidList.size()<=0){
				showGuideDialog();
                if(needsRefresh){
                    adapter.setKids(kidList);
                    needsRefresh = false;
                }
			}else {
				adapter.setUseLocalProfile(true);
				adapter.setKids(kidList);
			}
			// Any exception in the steps above is printed; the progress views are still cleared
			// and the adapter is still notified below.
			loading = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		setLoading(false);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Removes the head that was just handled and then moves on to the next index, or to showKids
	 * once the queue is empty.
	 */
	private void processLocationQueue(List<kidItem> kidItems, List<Integer> locationList){
		locationList.remove(0);
		updateLocationDescriptions(kidItems,locationList);
	}


}
