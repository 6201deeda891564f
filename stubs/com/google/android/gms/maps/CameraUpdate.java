// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services Maps, not served here and
// not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
public final class CameraUpdate {
    private final CameraPosition mPosition;

    CameraUpdate(CameraPosition aPosition) {
        mPosition = aPosition;
    }

    CameraPosition getPosition() {
        return mPosition;
    }
}
