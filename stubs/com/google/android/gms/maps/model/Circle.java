// Stand-in for Google Play services maps: Circle, keeping its centre and radius in metres.
package com.google.android.gms.maps.model;

public final class Circle {
    public final LatLng center;
    public final double radius;

    public Circle(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }
}
