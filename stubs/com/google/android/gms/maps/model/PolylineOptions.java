// Stand-in for Google Play services maps: PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only points are kept here; Maps' PolylineOptions also sets color and width.
 */
public final class PolylineOptions {
    public final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }
}
