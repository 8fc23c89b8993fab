/*
 * Keeps the app-wide list of the user's kids and which one is selected, shared through a lazily
 * created singleton whose state lives in static fields. loadKids fills the list in one of two
 * ways. When online it fetches from the server through Retrofit, asynchronously. When offline it
 * reads synchronously from the local content provider. Either way it then posts a MapEvent
 * carrying the kid count on the app bus. The list object is cleared and refilled in place, so
 * references returned by getKids stay current. Local profile strings are merged into the kid items
 * as they arrive or when the list is replaced.
 */
package com.cyrero.movetrack.dataservice;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.common.MediaUtils;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.responseBody.GetKidsListResponse;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;
import com.cyrero.movetrack.ui.map.MapEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class KidDataManager {

	private static KidDataManager instance = null;

	/**
	 * -1 means no kid is selected; valid values run from 0 to kids.size() - 1.
	 */
	private static int currentKidIndex = -1;
	private static WeakReference<Context> contextRef;

	private static List<kidItem> kids;
	/**
	 * Set while a load is in flight so further loadKids calls return at once; it is cleared in
	 * both callbacks and at the end of the offline path.
	 */
	private boolean loading = false;
	private static ArrayMap<String, String> localProfiles;

	private KidDataManager() {
		kids = new ArrayList<>();
		localProfiles = new ArrayMap<>();
	}

	/**
	 * synchronized so that two threads making the first call at once still share one instance.
	 */
	public static synchronized KidDataManager getInstance() {
		if (instance == null) {
			instance = new KidDataManager();
		}
		return instance;
	}

	public String getCurrentKidId() {
		// Returns "" rather than null when no valid kid is selected, for example while the index
		// is still -1 before setCurrentKidIndex runs.
		if(currentKidIndex < kids.size() && currentKidIndex >= 0 )
			return kids.get(currentKidIndex).kid_id;
		else
			return "";
	}

	public kidItem getCurrentKid() {
		if (!hasCurrentKid())
			return null;
		else {
			try {
				if (kids == null || kids.size() <= 0) {
					Logger.d(KidDataManager.class.getSimpleName(), "KidData is Null");
					loadKids();
				}
				if (kids.size() - 1 >= currentKidIndex)
					return kids.get(currentKidIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;

	}

	public List<kidItem> getKids() {
		if (kids == null || kids.size() == 0) {
			// When online this only starts the request, so the first call can return an empty list
			// that is filled later.
			loadKids();
		}
		return kids;
	}

	/**
	 * The logged-in user's id, or null while nobody is logged in.
	 */
	public String getUser() {
		String userId = KidsWatchApp.getInstance().getAccountUserId();
		return userId == null || userId.length() == 0 ? null : userId;
	}

	public boolean hasCurrentKid() {
		if (kids.size() - 1 < currentKidIndex) {
			return false;
		} else if (currentKidIndex < 0) {
			return false;
		} else {
			return true;
		}
	}

	public void loadKids() {
		if (loading == true) {
			return;
		} else {
			if (KidsWatchApp.getInstance().isNetworkAvailable()) {
				loading = true;
				ApiClient.getApi().getKidsList(new Callback<GetKidsListResponse>() {
					@Override
					public void success(GetKidsListResponse responseBody, Response response) {
						// A nonzero error id leaves the current list untouched but still reports a
						// count of 0.
						if (responseBody.getErrorId() == 0) {
							kids.clear();
							kids.addAll(responseBody.kids);
							KidsWatchApp.getInstance().getBus().post(new MapEvent(kids.size(), "MAP_UPDATE_KIDS_INFO"));
						} else {
							KidsWatchApp.getInstance().getBus().post(new MapEvent(0, "MAP_UPDATE_KIDS_INFO"));
						}
						loading = false;
					}

					@Override
					public void failure(RetrofitError error) {
						KidsWatchApp.getInstance().getBus().post(new MapEvent(0, "MAP_UPDATE_KIDS_INFO"));
						loading = false;
					}
				});
			} else {
				// Offline: read the kids from the local content provider
				loading = true;
				Cursor cursor = null;
				Context c = null;
				if (contextRef != null)
					c = contextRef.get();
				if (c == null) {
					// Falls back to the application context when none was set or the weak
					// reference was cleared.
					c = KidsWatchApp.getInstance();
				}

				cursor = c.getContentResolver().query(InfoProviderContract.KidColumns.buildUserUri(KidsWatchApp.getInstance().getAccountUserId()), null, null, null, null);
				if (cursor != null) {
					// With no rows the existing list is kept, and the event below reports its
					// unchanged size.
					if (cursor.getCount() > 0) {
						getInstance().clearKids();
						kids.clear();
						cursor.moveToFirst();
						ArrayList<kidItem> kidItems = new ArrayList<>();
						do {
							kidItem k = new kidItem();
							MediaUtils.fillKidItemFromCursor(cursor, k);
							kidItems.add(k);
						} while (cursor.moveToNext());
						getInstance().setKids(kidItems);
					}
					cursor.close();
				}
				KidsWatchApp.getInstance().getBus().post(new MapEvent(kids.size(), "MAP_UPDATE_KIDS_INFO"));
				loading = false;
			}
		}
	}

	// Stores a kid's local profile; once every kid has one, applies them all to the kid list.
	public void setLocalProfile(String kidId, String localProfile) {
		if (localProfiles == null)
			localProfiles = new ArrayMap<>();
		localProfiles.put(kidId, localProfile);
		// Applies once the map holds at least as many entries as there are kids. With 3 kids that
		// is after the third distinct id, since repeating an id only overwrites its entry.
		if (localProfiles.size() >= kids.size()) {
			for (kidItem k : kids) {
				k.local_profile = localProfiles.get(k.kid_id);
			}
		}

	}

	public void setKids(List<kidItem> l) {
		kids.clear();
		kids.addAll(l);
		if (localProfiles != null && localProfiles.size() > 0)
			for (kidItem k : kids) {
				// Kids without a stored profile get null here.
				k.local_profile = localProfiles.get(k.kid_id);
			}
	}

	public void clearKids() {
		if (kids != null)
			kids.clear();
	}

	public void setContext(Context context) {
		// Keeps the first context while it is still alive; later calls only take effect after it
		// has been collected.
		if (contextRef == null || contextRef.get() == null) {
			contextRef = null;
			contextRef = new WeakReference<>(context);
		}
	}

	public void setCurrentKidIndex(int index) {
		currentKidIndex = index;
		try {
			if (kids != null && kids.size() > index && kids.get(index) != null) {
				String tempKidId = kids.get(index).kid_id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public kidItem getKidById(String kid_id) {
		kidItem k = null;
		if (kid_id == null)
			return k;
		if (kids != null && kids.size() > 0) {
			for (kidItem item : kids) {

				// Linear search that returns null when nothing matches.
				if (item.kid_id.equals(kid_id)) {
					k = item;
					break;
				}

			}
		} else {
			Logger.d("DataManager", "no kids data, please updateKidData() first");
		}

		return k;
	}
}
