// Stand-in for com.google.android.gms.maps.model.LatLng (Google Play services Maps, not served
// here and not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * An immutable point on the earth, in degrees.
 */
public final class LatLng {
    /** Latitude in degrees, clamped to [-90, 90]. */
    public final double latitude;
    /** Longitude in degrees, normalized to [-180, 180). */
    public final double longitude;

    /**
     * Creates a point. Latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180),
     * so 190 becomes -170.
     */
    public LatLng(double aLatitude, double aLongitude) {
        if (-180.0 <= aLongitude && aLongitude < 180.0) {
            longitude = aLongitude;
        } else {
            longitude = ((aLongitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        latitude = Math.max(-90.0, Math.min(90.0, aLatitude));
    }

    @Override
    public boolean equals(Object aOther) {
        if (this == aOther) {
            return true;
        }
        if (!(aOther instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) aOther;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
