// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Play services Maps, not served
// here and not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * Where the camera points (target) and how far it is zoomed in.
 */
public final class CameraPosition {
    /** The point at the centre of the (padded) map. */
    public final LatLng target;
    /** Zoom level: at level z the world is 256 * 2^z density-independent pixels wide. */
    public final float zoom;

    /** Creates a camera position. */
    public CameraPosition(LatLng aTarget, float aZoom) {
        target = aTarget;
        zoom = aZoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
