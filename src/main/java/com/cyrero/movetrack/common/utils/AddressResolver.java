/*
 * Turns coordinates into a one-line street address using the platform Geocoder, caching results in
 * a process-wide map under a class-wide lock.
 */
package com.cyrero.movetrack.common.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.cyrero.movetrack.common.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressResolver {

    private static Map<String, String> addressCache;

    public static synchronized String reverseGeocode(Context context, double latitude, double longitude) {
        // The key uses the exact text of the doubles, so 31.2 and 31.20000001 are separate
        // entries.
        String key = latitude + "," + longitude;

        if (addressCache == null) {
            addressCache = new HashMap<>();
        }

        if (addressCache.containsKey(key)) {
            return addressCache.get(key);
        }

        Geocoder geocoder = new Geocoder(context, CommonUtil.getLocale());
        String address = "";
        List<Address> addressList;
        try {
            // A geocoder failure returns an empty string and caches nothing, so the lookup is
            // tried again next time. Of up to five candidates, only the first line of the first
            // one is kept.
            addressList = geocoder.getFromLocation(latitude, longitude, 5);
        } catch (Exception e) {
            return address;
        }
        if (addressList != null && addressList.size() > 0) {
            address = addressList.get(0).getAddressLine(0);
            addressCache.put(key, address);
        }
        return address;
    }
}
