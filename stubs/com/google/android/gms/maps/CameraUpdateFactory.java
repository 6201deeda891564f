// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services Maps, not served here and
// not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Moves the camera to the given position. */
    public static CameraUpdate newCameraPosition(CameraPosition aCameraPosition) {
        return new CameraUpdate(aCameraPosition);
    }

    /** Centres the camera on a point at a zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng aLatLng, float aZoom) {
        return new CameraUpdate(new CameraPosition(aLatLng, aZoom));
    }
}
