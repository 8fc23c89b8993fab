/*
 * Describes one geofence: name, address, a two-element [latitude, longitude] list, a radius and a
 * disabled flag, plus an isDeleteMenuOpen flag with its own getter and setter. isValid decides
 * whether the location and radius are usable, and both toString and equals depend on it. Equality
 * compares only the radius and coordinates of valid fences.
 */
package com.cyrero.movetrack.httpservice.requestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FenceItem {
    public static final double RADIUS_BASE      = 200D;
    public static final double RADIUS_MAX       = 1000D;
    /**
     * isValid accepts a radius from RADIUS_BASE_DEGREE to RADIUS_MAX_DEGREE inclusive; e.g. 0.005
     * passes, while 200 or 0.02 fails.
     */
    public static final double RADIUS_BASE_DEGREE       = 0.001D;
    public static final double RADIUS_MAX_DEGREE       = 0.01D;

    public String       name;           // 围栏名称
    public List<Double> location;
    public String       addr;           // 地址
    public double       radius;         // 围栏半径
    public boolean      disabled;       // 围栏是否禁用
    public boolean      isDeleteMenuOpen;

    /**
     * The two shorter constructors start with an empty name and address, and disabled set to true.
     */
    public FenceItem(List<Double> location, double radius) {
        this.name = "";
        this.location = location;
        this.addr = "";
        this.radius = radius;
        this.disabled = true;
    }

    public FenceItem(String name, List<Double> location, String address, double radius, boolean disabled) {
        this.name = name;
        this.location = location;
        this.addr = address;
        this.radius = radius;
        this.disabled = disabled;
    }

    public FenceItem(double latitude, double longitude, double radius) {
        this.name = "";
        // Index 0 holds latitude and index 1 longitude, the order in which toString labels them.
        this.location = new ArrayList<>(2);
        this.location.add(latitude);
        this.location.add(longitude);
        this.addr = "";
        this.radius = radius;
        this.disabled = true;
    }

    public boolean isDeleteMenuOpen() {
        return isDeleteMenuOpen;
    }

    public void setDeleteMenuOpen(boolean deleteMenuOpen) {
        isDeleteMenuOpen = deleteMenuOpen;
    }

    @Override
    public String toString() {
        StringBuilder strBld = new StringBuilder();

        strBld.append("Name:").append(name).append(", ")
                .append("Address:").append(addr).append(", ");

        // Coordinates and radius are printed only for a valid fence; otherwise just name and
        // address appear.
        if (isValid()) {
            strBld.append("Latitude:").append(location.get(0)).append(", ")
                    .append("Longitude:").append(location.get(1)).append(", ")
                    .append("Radius:").append(radius).append(", ");
        }

        return strBld.toString();
    }

    public boolean isValid() {
        return null != location && location.size() == 2 && radius >= RADIUS_BASE_DEGREE && radius <= RADIUS_MAX_DEGREE;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is checked first, so even an invalid fence equals itself.
        if (obj == this) {
            return true;
        }

        if (null == obj) {
            return false;
        }

        if (obj instanceof FenceItem) {
            FenceItem ft = (FenceItem) obj;

            // Two distinct invalid fences are never equal; for valid ones name, address and
            // disabled are ignored, so fences at the same point with the same radius match.
            if (isValid() && ft.isValid()) {
                return radius == ft.radius &&
                        Objects.equals(location.get(0), ft.location.get(0)) &&
                        Objects.equals(location.get(1), ft.location.get(1));
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
