/*
 * Turns the server's detail record for one kid into extras on the edit-screen intent that
 * KidItemClickListener built, then starts that screen. The adapter's context and the clicked row's
 * holder are reached through the listener. That context is cast to KidListActivity so the loading
 * state can be turned off on success, on error and in onFinished. On Lollipop and later the screen
 * opens with a shared-element transition from the row's avatar image; older releases get a plain
 * start.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.responseBody.GetIndividualKidInfoResponse;

import retrofit.client.Response;

class KidInfoResponseCallback extends BaseCallback<GetIndividualKidInfoResponse> {

    /**
     * Already targets ModifyKidInfoActivity when passed in; this callback only adds extras to it
     * and starts it.
     */
    final Intent intent;
    /**
     * Source of the adapter, its context and the row holder, which every callback method reads.
     */
    final KidItemClickListener clickListener;

    KidInfoResponseCallback(KidItemClickListener listener, Context context, String tag, Intent intent) {
        super(context, tag);
        clickListener = listener;
        this.intent = intent;
    }

    @Override
    public void onDataReceived(GetIndividualKidInfoResponse kidInfoResponse) {
        intent.putExtra("id", kidInfoResponse.kid_id);
        intent.putExtra("name", kidInfoResponse.nickname);
        intent.putExtra("gender", kidInfoResponse.gender);
        intent.putExtra("birthday", kidInfoResponse.birthday);
        intent.putExtra("height", kidInfoResponse.height);
        intent.putExtra("weight", kidInfoResponse.weight);
        // True only when the kid's admin id equals the signed-in account id; admin must be
        // non-null, since equals is called on it.
        intent.putExtra("admin", kidInfoResponse.admin.equals(KidsWatchApp.getInstance().getAccountUserId()));
        intent.putExtra("watch_imei", kidInfoResponse.watch_imei);
        intent.putExtra("watch_number", kidInfoResponse.watch_number);
        Logger.d(KidsListAdapter.class.getSimpleName(), "number: " + kidInfoResponse.watch_number);
        intent.putExtra("location_icon", kidInfoResponse.location_icon);
        intent.putExtra("relationship", kidInfoResponse.relationship);
        intent.putExtra("phoneNum", kidInfoResponse.phone);
        intent.putExtra("portrait", kidInfoResponse.profile_url);
        intent.putExtra("portrait_id", kidInfoResponse.profile);
        clickListener.adapter.getLocalProfilePath(KidsWatchApp.getInstance().getAccountUserId(), kidInfoResponse.kid_id);

        ((KidListActivity) clickListener.adapter.context).setLoading(false);

        // anim
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The transition name comes from a string resource, and a shared-element animation
            // only pairs views that carry the same name on both screens.
            final String VIEW_NAME_HEADER_IMAGE = clickListener.adapter.context.getString(R.string.transition_profile_photo);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((KidListActivity) clickListener.adapter.context,
                    clickListener.holder.avatarImage,
                    VIEW_NAME_HEADER_IMAGE);
            // ContextCompat.startActivity passes the options bundle so the avatar animates into
            // the new screen.
            ContextCompat.startActivity(clickListener.adapter.context, intent, options.toBundle());
        } else {
            clickListener.adapter.context.startActivity(intent);
        }
    }

    @Override
    public void onFinished() {
        ((KidListActivity) clickListener.adapter.context).setLoading(false);
    }

    @Override
    public void handleErrorCode(int errorCode, Response response) {
        ((KidListActivity) clickListener.adapter.context).setLoading(false);
        // Error code 6 gets its own toast; any other code is left to the base class handler.
        if (errorCode == 6) {
            CommonUtil.showShortToast(clickListener.adapter.context,
                    clickListener.adapter.context.getString(R.string.account_watch_imei_error));
        } else {
            super.handleErrorCode(errorCode, response);
        }
    }
}
