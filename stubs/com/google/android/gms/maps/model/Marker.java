// Stand-in for Google Play services maps: Marker, keeping its position, title and icon.
package com.google.android.gms.maps.model;

public final class Marker {
    public final LatLng position;
    public final String title;
    public BitmapDescriptor icon;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
