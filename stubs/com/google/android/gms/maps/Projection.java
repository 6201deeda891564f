// Stand-in for com.google.android.gms.maps.Projection (Google Play services Maps, not served here and
// not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen pixels of the map view and points on the earth (Web Mercator), for
 * the camera, view size and padding at the time it was taken.
 */
public final class Projection {
    private final double mWorldSize;
    private final double mTargetX;
    private final double mTargetY;
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    Projection(CameraPosition aCamera, float aDensity, int aWidth, int aHeight, int[] aPadding) {
        mWorldSize = 256.0 * aDensity * Math.pow(2.0, aCamera.zoom);
        mTargetX = worldX(aCamera.target.longitude);
        mTargetY = worldY(aCamera.target.latitude);
        mLeft = Math.min(aPadding[0], aWidth);
        mTop = Math.min(aPadding[1], aHeight);
        mRight = Math.max(mLeft, aWidth - aPadding[2]);
        mBottom = Math.max(mTop, aHeight - aPadding[3]);
    }

    private double worldX(double aLongitude) {
        return (aLongitude + 180.0) / 360.0 * mWorldSize;
    }

    private double worldY(double aLatitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, aLatitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
    }

    private double centerX() {
        return (mLeft + mRight) / 2.0;
    }

    private double centerY() {
        return (mTop + mBottom) / 2.0;
    }

    /** The screen pixel of a point; the nearer copy of the wrapped world is used. */
    public Point toScreenLocation(LatLng aLocation) {
        double dx = worldX(aLocation.longitude) - mTargetX;
        dx = ((dx + mWorldSize / 2) % mWorldSize + mWorldSize) % mWorldSize - mWorldSize / 2;
        double dy = worldY(aLocation.latitude) - mTargetY;
        return new Point((int) Math.round(centerX() + dx), (int) Math.round(centerY() + dy));
    }

    /** The point under a screen pixel. */
    public LatLng fromScreenLocation(Point aPoint) {
        double x = mTargetX + (aPoint.x - centerX());
        double y = Math.max(0, Math.min(mWorldSize, mTargetY + (aPoint.y - centerY())));
        double longitude = x / mWorldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorldSize))));
        return new LatLng(latitude, longitude);
    }

    /** The area inside the padding. */
    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(mLeft, mBottom));
        LatLng northeast = fromScreenLocation(new Point(mRight, mTop));
        if (mRight - mLeft >= mWorldSize) {
            southwest = new LatLng(southwest.latitude, -180.0);
            northeast = new LatLng(northeast.latitude, 179.999999);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
