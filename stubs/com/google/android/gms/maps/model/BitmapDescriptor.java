// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services Maps, not served
// here and not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An image for a marker.
 */
public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap aBitmap) {
        mBitmap = aBitmap;
    }

    /** The image (stand-in accessor used by the map view to draw markers). */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
