/*
 * Handles a tap on a kid's avatar. It looks up the kid at the row's position in KidDataManager,
 * turns on the list screen's loading state and requests that kid's details from the server.
 * KidInfoResponseCallback finishes the work with the intent created here and turns loading off
 * again.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.Intent;
import android.view.View;

import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.responseBody.kidItem;

/**
 * Loads the kid's details and opens the edit screen when the avatar is clicked.
 */
class KidItemClickListener implements View.OnClickListener {

    final KidsListAdapter adapter;
    /**
     * Row position captured at bind time; it indexes KidDataManager's kid list, not the adapter's
     * own list.
     */
    final int position;
    final KidViewHolder holder;

    KidItemClickListener(KidsListAdapter adapter, int position, KidViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, ModifyKidInfoActivity.class);

        // With no list, an empty list or a position past the end (e.g. position 3 with 3 kids),
        // the tap does nothing and loading is never turned on.
        if (KidDataManager.getInstance().getKids() == null ||
                KidDataManager.getInstance().getKids().size() == 0 ||
                KidDataManager.getInstance().getKids().size() < position + 1) {
            return;
        }

        final kidItem kid = KidDataManager.getInstance().getKids().get(position);
        ((KidListActivity) adapter.context).setLoading(true);
        // The adapter's simple class name is passed as the callback tag, so request logs show the
        // list adapter.
        ApiClient.getApi().getIndividualKidInfo(kid.kid_id,
                new KidInfoResponseCallback(this, adapter.context, KidsListAdapter.class.getSimpleName(), intent));
    }
}
