/*
 * Binds each KidListItem to a swipe row that shows the name, last update, location text and
 * avatar, and wires three actions. Tapping the row makes that kid current and opens the map.
 * Swiping reveals a delete button that asks for confirmation before a server delete. Tapping the
 * avatar goes through KidItemClickListener to the edit screen. The avatar is loaded from a local
 * cache file when one exists, otherwise from its URL through Glide, and a cached path is written
 * back to the content provider and KidDataManager. Each row's swipe state lives in its item's
 * selected flag, so rebinding restores it. The context must be a KidListActivity, because loading
 * state and refresh are called on it by cast.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.MediaUtils;
import com.cyrero.movetrack.common.utils.GlideHelper;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.DeleteKidRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.map.MapActivity;
import com.cyrero.movetrack.ui.map.WatchConfigManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.List;

import retrofit.client.Response;

public class KidsListAdapter extends RecyclerView.Adapter<KidViewHolder> {

    private List<KidListItem> kids;
    /**
     * While true, the next row tap only redraws the list and clears this flag instead of opening
     * the map.
     */
    private boolean suppressClick = false;
    private static String TAG = KidsListAdapter.class.getSimpleName();
    Context context;
    /**
     * Chooses the avatar branch in onBindViewHolder: true treats profileUrl as a remote URL with a
     * local cache file; false loads profileUrl directly as a file path.
     */
    private boolean useLocalProfile = true;
    /**
     * Default shared preferences, where a row tap records the chosen kid's index and id.
     */
    private SharedPreferences preferences;

    public KidsListAdapter(Context context, List<KidListItem> kids) {
        super();
        this.kids = kids;
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return kids.size();
    }

    @Override
    public KidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_kid, null);

        return new KidViewHolder(view);
    }

    /**
     * Replaces the backing list without notifying observers, so the caller must trigger a redraw
     * for the change to show.
     */
    public void setKids(List<KidListItem> kids) {
        this.kids = kids;
    }

    /**
     * Affects only rows bound after the change.
     */
    public void setUseLocalProfile(boolean useLocalProfile) {
        this.useLocalProfile = useLocalProfile;
    }


    /**
     * Reads the kid's stored local profile path. Returns null when the kid has no row, and "" when
     * the provider gives no cursor or the query throws.
     */
    final String getLocalProfilePath(final String userid, final String kidId) {
        String localProfilePath = null;
        Cursor cursor = null;
        try {
            ContentResolver cResolver = KidsListAdapter.this.context.getContentResolver();
            Uri uri = InfoProviderContract.KidColumns.buildUserServerUri(userid, kidId);
            cursor = cResolver.query(uri, null, null, null, null);
            if(cursor != null) {
                // The move happens before the row count is checked; on an empty cursor the column
                // lookup still succeeds and the count check then returns null.
                cursor.moveToFirst();

                // A result without a local_profile column throws here, and the catch turns that
                // into "".
                int columnIndex = cursor.getColumnIndexOrThrow("local_profile");
                if(cursor.getCount() < 1) {
                    cursor.close();
                    return null;
                }

                // Only the first matching row is read.
                localProfilePath = cursor.getString(columnIndex);
                cursor.close();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return localProfilePath;
    }

    @Override
    public void onBindViewHolder(KidViewHolder holder, final int position) {

        final KidListItem item = kids.get(position);
        holder.nameText.setText(item.name);
        ViewGroup.LayoutParams layoutParams = holder.contentLayout.getLayoutParams();
        // The content area's width is reset on every bind from LayoutUtils, on the params object
        // the view already holds.
        layoutParams.width = LayoutUtils.getContentWidth(context);

        // Both callbacks use the position captured at bind time to index kids, so they act on
        // whichever item sits at that index when the touch happens.
        holder.slidingView.setSlidingButtonListener(new SlidingButtonView.SlidingButtonListener() {
            @Override
            public void onSwipeStart(SlidingButtonView view) {
                // A new swipe on an open row clears its flag first; the flag is set again only if
                // the row settles open.
                if (kids.get(position).isSelected()) {
                    KidListItem temp;
                    temp=kids.get(position);
                    temp.setSelected(false);
                    // Writes back the same object whose flag was just changed, so the list entry
                    // stays in place.
                    kids.set(position,temp);

                }
            }

            @Override
            public void onSelectionChanged(View view, boolean isOpen) {
                KidListItem temp;
                temp=kids.get(position);
                temp.setSelected(isOpen);
                kids.set(position,temp);
            }

            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }
        });

        // Restores swipe state on a recycled view: e.g. an item left open reappears open with its
        // delete button shown.
        boolean selected = kids.get(position).selected;
        holder.deleteButton.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        if (selected) {
            // The listener is set above before this call, because open() notifies it.
            holder.slidingView.open();
        } else {
            holder.slidingView.close();
        }

        // The constructors leave this "" rather than null, so an empty value still clears text
        // left from a recycled row.
        if (item.getLastUpdateText() != null) {
            holder.statusText.setText(item.getLastUpdateText());
        }

        // Null or empty location text shows the nickname hint string instead.
        if (TextUtils.isEmpty(item.locationText))
            holder.detailText.setText(context.getString(R.string.account_activity_nickname_hint));
        else
            holder.detailText.setText(item.locationText);

        if (useLocalProfile) {
            // MediaUtils maps the URL to its cache file; when that file exists the avatar loads
            // from disk, and its path is recorded again on every bind.
            File file = MediaUtils.createFileForUrl(item.profileUrl);
            if (file != null && file.exists()) {
                try {
                    GlideHelper.with(context)
                            .load(file)
                            .asBitmap()
                            .placeholder(R.drawable.profile_icon_800)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.profile_icon_800) // Error or empty.
                            .into(holder.avatarImage);

                    // Records the cache path for this kid and account in the provider and in
                    // KidDataManager, which is where getLocalProfilePath later reads it.
                    ContentValues values = new ContentValues();
                    values.put("local_profile", file.getAbsolutePath());
                    context.getContentResolver().update(
                            InfoProviderContract.KidColumns.CONTENT_URI,
                            values,
                            "kid.server_id = ? AND user_id = ? ",
                            new String[]{item.kidId, KidsWatchApp.getInstance().getAccountUserId()});
                    KidDataManager.getInstance().setLocalProfile(item.kidId, file.getAbsolutePath());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (!item.profileUrl.isEmpty()) {
                try {
                    // A custom target is used instead of loading straight into the ImageView, so
                    // the decoded bitmap can be saved to a cache file when it arrives.
                    SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            holder.avatarImage.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            holder.avatarImage.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.avatarImage.setImageBitmap(resource);
                            // saveBitmapForUri returns the saved path; a null or empty result
                            // skips the provider and manager updates.
                            String localPath = MediaUtils.saveBitmapForUri(resource, KidsListAdapter.this.context, item.profileUrl);
                            if (localPath != null && localPath.length() > 0) {
                                ContentValues values = new ContentValues();
                                values.put("local_profile", localPath);
                                KidsListAdapter.this.context.getContentResolver().update(
                                        InfoProviderContract.KidColumns.CONTENT_URI,
                                        values,
                                        "kid.server_id = ? AND user_id = ? ",
                                        new String[]{item.kidId, KidsWatchApp.getInstance().getAccountUserId()});
                                KidDataManager.getInstance().setLocalProfile(item.kidId, localPath);
                            }
                        }
                    };

                    GlideHelper.with(context)
                            .load(item.profileUrl)
                            .asBitmap()
                            .placeholder(R.drawable.profile_icon_800)
                            .error(R.drawable.profile_icon_800) // Error or empty.
                            .into(simpleTarget);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // With no URL at all, the default avatar drawable is shown.
                GlideHelper.with(context)
                        .load(R.drawable.profile_icon_800)
                        .asBitmap()
                        .into(holder.avatarImage);
            }
        } else {
            // In this mode profileUrl is read as a local file path, not a URL.
            if (item.profileUrl != null && !item.profileUrl.isEmpty()) {
                GlideHelper.with(context)
                        .load(new File(item.profileUrl))
                        .asBitmap()
                        .placeholder(R.drawable.profile_icon_800)
                        .error(R.drawable.profile_icon_800) // Error or empty.
                        .into(holder.avatarImage);
            } else {
                GlideHelper.with(context)
                        .load(R.drawable.profile_icon_800)
                        .asBitmap()
                        .into(holder.avatarImage);
            }
        }

        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A suppressed tap is consumed: the list redraws and the following tap behaves
                // normally.
                if (suppressClick) {
                    notifyDataSetChanged();
                    suppressClick = false;
                } else {
                    // Index and id go into separate edits, each applied on its own.
                    preferences.edit().putInt("CURRENT_KID_INDEX", position).apply();
                    preferences.edit().putString("CURRENT_KID_ID", item.kidId).apply();
                    // The data manager's current index must be set before hasCurrentKid is
                    // checked, since that check depends on it.
                    KidDataManager.getInstance().setCurrentKidIndex(position);

                    ((KidListActivity) KidsListAdapter.this.context).setLoading(true);
                    if (KidDataManager.getInstance().hasCurrentKid()) {
                        // The shared watch config is marked invalid before switching to the newly
                        // chosen kid.
                        WatchConfigManager.getInstance().getConfig().setValid(false);
                        Intent intent = new Intent(context, MapActivity.class);
                        // On success loading is left on; only the failure branch below turns it
                        // off here.
                        KidsListAdapter.this.context.startActivity(intent);
                    } else {
                        ((KidListActivity) KidsListAdapter.this.context).setLoading(false);
                        CommonUtil.showShortToast(KidsListAdapter.this.context, KidsListAdapter.this.context.getString(R.string.invalid_kid));
                    }
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {   //delete kid
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(KidsListAdapter.this.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete);
                TextView DeleteButton = dialog.findViewById(R.id.delete_button);
                TextView CancelButton = dialog.findViewById(R.id.cancel_button);

                // The kid id is read from the list at the bound position when Delete is pressed,
                // not when the dialog opened.
                DeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        ((KidListActivity) KidsListAdapter.this.context).setLoading(true);
                        DeleteKidRequestBody body = new DeleteKidRequestBody(
                                KidsListAdapter.this.kids.get(position).getKidId(),
                                KidsWatchApp.getInstance().getAccessToken());
                        // On success the activity reloads its kid list. Error codes 6 and 11 show
                        // their own toasts, and other codes go to the base class handler.
                        ApiClient.getApi().deleteIndividualKid(body,
                                new BaseCallback<BaseResponse>(KidsListAdapter.this.context, KidsListAdapter.class.getSimpleName()) {
                                    @Override
                                    public void onDataReceived(BaseResponse baseResponse) {
                                        ((KidListActivity) KidsListAdapter.this.context).refreshKids();
                                        Logger.d(TAG, "deleteIndividualKid success");
                                    }

                                    @Override
                                    public void handleErrorCode(int errorCode, Response response) {
                                        Logger.d(TAG, "deleteIndividualKid fail");
                                        if (errorCode == 6) {
                                            CommonUtil.showShortToast(KidsListAdapter.this.context,
                                                    KidsListAdapter.this.context.getString(R.string.kid_not_exist));
                                        } else if (errorCode == 11) {
                                            CommonUtil.showShortToast(KidsListAdapter.this.context,
                                                    KidsListAdapter.this.context.getString(R.string.account_password_empty));
                                        } else {
                                            super.handleErrorCode(errorCode, response);
                                        }
                                        ((KidListActivity) KidsListAdapter.this.context).setLoading(false);
                                    }

                                    @Override
                                    public void onFinished() {
                                        Logger.d(TAG, "deleteIndividualKid fail");
                                        ((KidListActivity) KidsListAdapter.this.context).setLoading(false);
                                    }
                                });
                    }
                });


                CancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        // A new listener is attached on each bind, carrying this position and holder.
        holder.avatarImage.setOnClickListener(new KidItemClickListener(this, position, holder));

        ((KidListActivity) context).setLoading(false);
    }
}
