// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services Maps, not served
// here and not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, created by GoogleMap.addMarker.
 */
public final class Marker {
    private final String mId;
    private final Runnable mOnChanged;
    private volatile LatLng mPosition;
    private volatile boolean mVisible;
    private volatile BitmapDescriptor mIcon;

    /**
     * Stand-in constructor used by GoogleMap; aOnChanged runs after every change (redraw).
     */
    public Marker(String aId, MarkerOptions aOptions, Runnable aOnChanged) {
        if (aOptions.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        mId = aId;
        mPosition = aOptions.getPosition();
        mVisible = aOptions.isVisible();
        mIcon = aOptions.getIcon();
        mOnChanged = aOnChanged;
    }

    /** A unique id of this marker on its map. */
    public String getId() {
        return mId;
    }

    /** Moves the marker. */
    public void setPosition(LatLng aPosition) {
        if (aPosition == null) {
            throw new IllegalArgumentException("no position");
        }
        mPosition = aPosition;
        mOnChanged.run();
    }

    /** The position (also read by property animators). */
    public LatLng getPosition() {
        return mPosition;
    }

    /** Shows or hides the marker. */
    public void setVisible(boolean aVisible) {
        mVisible = aVisible;
        mOnChanged.run();
    }

    /** Whether the marker is shown. */
    public boolean isVisible() {
        return mVisible;
    }

    /** Changes the image. */
    public void setIcon(BitmapDescriptor aIcon) {
        mIcon = aIcon;
        mOnChanged.run();
    }

    /** The image, or null for none (stand-in accessor). */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    @Override
    public boolean equals(Object aOther) {
        return aOther instanceof Marker && mId.equals(((Marker) aOther).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
