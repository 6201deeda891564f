// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services Maps, not served here and
// not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps;

/**
 * Told when a MapView's map can be used.
 */
public interface OnMapReadyCallback {
    /** Called on the main thread with the ready map. */
    void onMapReady(GoogleMap aGoogleMap);
}
