// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services Maps, not served
// here and not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * Builder of a marker's initial state.
 */
public final class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;
    private boolean mVisible = true;
    private BitmapDescriptor mIcon;

    /** Sets the position; required before the marker is added. */
    public MarkerOptions position(LatLng aPosition) {
        mPosition = aPosition;
        return this;
    }

    /** Sets the title (shown by a real map in an info window; the stand-in has none). */
    public MarkerOptions title(String aTitle) {
        mTitle = aTitle;
        return this;
    }

    /** Sets the visibility (default true). */
    public MarkerOptions visible(boolean aVisible) {
        mVisible = aVisible;
        return this;
    }

    /** Sets the image. */
    public MarkerOptions icon(BitmapDescriptor aIcon) {
        mIcon = aIcon;
        return this;
    }

    /** The position set (stand-in accessor). */
    public LatLng getPosition() {
        return mPosition;
    }

    /** The visibility set (stand-in accessor). */
    public boolean isVisible() {
        return mVisible;
    }

    /** The image set (stand-in accessor). */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
