// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Play services Maps, not served
// here and not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle given by its south-west and north-east corners.
 */
public final class LatLngBounds {
    /** South-west corner. */
    public final LatLng southwest;
    /** North-east corner. */
    public final LatLng northeast;

    /**
     * Creates the bounds; the south-west longitude may exceed the north-east one when the
     * rectangle crosses the 180th meridian.
     */
    public LatLngBounds(LatLng aSouthwest, LatLng aNortheast) {
        southwest = aSouthwest;
        northeast = aNortheast;
    }
}
