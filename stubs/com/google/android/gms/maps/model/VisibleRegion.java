// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Play services Maps, not served
// here and not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * The part of the map the camera shows.
 */
public final class VisibleRegion {
    /** The smallest bounds holding the visible area. */
    public final LatLngBounds latLngBounds;

    /** Creates the region from its bounds. */
    public VisibleRegion(LatLngBounds aLatLngBounds) {
        latLngBounds = aLatLngBounds;
    }
}
