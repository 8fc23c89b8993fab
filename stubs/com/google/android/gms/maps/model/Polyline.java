// Stand-in for Google Play services maps: Polyline, keeping its points.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    public final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = points;
    }
}
