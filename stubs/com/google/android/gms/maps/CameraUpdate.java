// Stand-in for Google Play services maps: CameraUpdate, holding its target and zoom or its bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /**
     * These fields are public here; the real CameraUpdate is opaque.
     */
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
