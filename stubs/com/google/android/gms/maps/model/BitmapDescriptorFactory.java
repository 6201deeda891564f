// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services Maps, not served
// here and not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Wraps a bitmap as a marker image. */
    public static BitmapDescriptor fromBitmap(Bitmap aImage) {
        return new BitmapDescriptor(aImage);
    }
}
