// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services Maps, not served here and
// not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of a MapView: keeps the camera, the padding and the markers, and tells the listeners
 * about camera changes and taps. Camera moves take effect at once (animations jump to the end).
 */
public final class GoogleMap {
    /** Lowest and highest zoom levels. */
    private static final float MIN_ZOOM = 0f;
    private static final float MAX_ZOOM = 21f;

    /** Told after the camera has moved. */
    public interface OnCameraChangeListener {
        /** The new camera position. */
        void onCameraChange(CameraPosition aPosition);
    }

    /** Told when the map (not a marker) is tapped. */
    public interface OnMapClickListener {
        /** The tapped point. */
        void onMapClick(LatLng aPoint);
    }

    /** Told when a marker is tapped. */
    public interface OnMarkerClickListener {
        /** Returns true when the tap was consumed; otherwise the camera centres on the marker. */
        boolean onMarkerClick(Marker aMarker);
    }

    /** Told when an animated camera move ends. */
    public interface CancelableCallback {
        /** The move finished. */
        void onFinish();

        /** The move was stopped by another one. */
        void onCancel();
    }

    private final MapView mMapView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<>();
    private final int[] mPadding = new int[4];
    private volatile CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mNextMarkerId = 0;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap(MapView aMapView) {
        mMapView = aMapView;
    }

    /** Adds a marker and returns it. */
    public Marker addMarker(MarkerOptions aOptions) {
        Marker marker;
        synchronized (this) {
            marker = new Marker("m" + mNextMarkerId++, aOptions, mMapView::postInvalidate);
        }
        mMarkers.add(marker);
        mMapView.postInvalidate();
        return marker;
    }

    /**
     * Moves the camera at once and tells the camera listener afterwards on the main thread, as
     * the map does once the moved camera is rendered (never from inside this call).
     */
    public void moveCamera(CameraUpdate aUpdate) {
        CameraPosition position = aUpdate.getPosition();
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        final CameraPosition moved = new CameraPosition(position.target, zoom);
        mCameraPosition = moved;
        mMapView.postInvalidate();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = mOnCameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                }
            }
        });
    }

    /** Moves the camera (the stand-in does not animate) and then tells the callback, as it ends. */
    public void animateCamera(CameraUpdate aUpdate, int aDurationMs, final CancelableCallback aCallback) {
        moveCamera(aUpdate);
        if (aCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    aCallback.onFinish();
                }
            });
        }
    }

    /** The current camera position. */
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** A projection for the current camera, view size and padding. */
    public Projection getProjection() {
        int[] padding;
        synchronized (mPadding) {
            padding = mPadding.clone();
        }
        return new Projection(mCameraPosition, mMapView.getResources().getDisplayMetrics().density,
                mMapView.getWidth(), mMapView.getHeight(), padding);
    }

    /** Sets the space at the edges that the camera target is centred without. */
    public void setPadding(int aLeft, int aTop, int aRight, int aBottom) {
        synchronized (mPadding) {
            mPadding[0] = aLeft;
            mPadding[1] = aTop;
            mPadding[2] = aRight;
            mPadding[3] = aBottom;
        }
        mMapView.postInvalidate();
    }

    /** Sets or clears the camera listener. */
    public void setOnCameraChangeListener(OnCameraChangeListener aListener) {
        mOnCameraChangeListener = aListener;
    }

    /** Sets or clears the map tap listener. */
    public void setOnMapClickListener(OnMapClickListener aListener) {
        mOnMapClickListener = aListener;
    }

    /** Sets or clears the marker tap listener. */
    public void setOnMarkerClickListener(OnMarkerClickListener aListener) {
        mOnMarkerClickListener = aListener;
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    /** Drags the map by the given screen distance. */
    void scrollBy(float aDx, float aDy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(mCameraPosition.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x + aDx), Math.round(center.y + aDy)));
        moveCamera(CameraUpdateFactory.newLatLngZoom(target, mCameraPosition.zoom));
    }

    /** A tap at a screen pixel: the top-most visible marker under it, else the map. */
    void onTap(float aX, float aY) {
        Projection projection = getProjection();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            if (marker.isVisible() && MapView.markerBounds(projection, marker).contains((int) aX, (int) aY)) {
                OnMarkerClickListener listener = mOnMarkerClickListener;
                if (listener == null || !listener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCameraPosition.zoom));
                }
                return;
            }
        }
        OnMapClickListener listener = mOnMapClickListener;
        if (listener != null) {
            listener.onMapClick(projection.fromScreenLocation(new Point((int) aX, (int) aY)));
        }
    }
}
