/*
 * Reverse-geocodes a point on the shared AsyncExecutor worker and passes a non-empty result to the
 * single registered listener. A null or empty result reports nothing, so callers get no failure
 * signal.
 */
package com.cyrero.movetrack.common;

import android.content.Context;
import android.text.TextUtils;

import com.cyrero.movetrack.common.utils.AddressResolver;
import com.cyrero.movetrack.common.utils.AsyncExecutor;

/**
 * Looks an address up off the main thread. The listener is called on the worker thread, and only
 * when an address was found.
 */
public class AddressFetcher {
    private OnGetAddressSuccessListener listener;

    public void setOnGetAddressSuccessListener(OnGetAddressSuccessListener listener) {
        this.listener = listener;
    }

    public void fetchAddress(Context context, double lat, double lng) {
        // Only the application context goes into the task, so a slow lookup holds no activity.
        Context appContext = context.getApplicationContext();
        AsyncExecutor.getInstance().execute(() -> {
            String address = AddressResolver.reverseGeocode(appContext, lat, lng);
            if (listener != null && !TextUtils.isEmpty(address)) {
                listener.onGetAddressSuccess(address);
            }
        });
    }

    public interface OnGetAddressSuccessListener {
        void onGetAddressSuccess(String address);
    }
}
