// Stand-in for com.google.android.gms.maps.MapView (Google Play services Maps, not served here and
// not runnable without Google Play services). Only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * A view showing a map: a plain sea-coloured surface with the markers drawn at their projected
 * places. It can be dragged, and taps reach the marker and map listeners. The owner forwards the
 * lifecycle calls (onCreate, onResume, onPause, onDestroy, onLowMemory).
 */
public class MapView extends FrameLayout {
    private static final int SEA_COLOR = Color.rgb(170, 211, 223);
    private static final Rect EMPTY = new Rect();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap mMap = new GoogleMap(this);
    private boolean mDestroyed = false;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context aContext) {
        super(aContext);
        setWillNotDraw(false);
    }

    public MapView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setWillNotDraw(false);
    }

    public MapView(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
        setWillNotDraw(false);
    }

    /** Forwarded from the owner's onCreate; the stand-in keeps no saved state. */
    public void onCreate(Bundle aSavedInstanceState) {
        mDestroyed = false;
    }

    /** Forwarded from the owner's onResume. */
    public void onResume() {
        invalidate();
    }

    /** Forwarded from the owner's onPause. */
    public void onPause() {
    }

    /** Forwarded from the owner's onDestroy; callbacks not yet delivered are dropped. */
    public void onDestroy() {
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** Forwarded from the owner's onLowMemory; the stand-in holds no caches. */
    public void onLowMemory() {
    }

    /** Hands the map to the callback on the main thread, after this call returns. */
    public void getMapAsync(final OnMapReadyCallback aCallback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    aCallback.onMapReady(mMap);
                }
            }
        });
    }

    /** Screen rectangle of a marker's image, anchored at its bottom centre. */
    static Rect markerBounds(Projection aProjection, Marker aMarker) {
        Bitmap bitmap = aMarker.getIcon() != null ? aMarker.getIcon().getBitmap() : null;
        if (bitmap == null) {
            return EMPTY;
        }
        Point point = aProjection.toScreenLocation(aMarker.getPosition());
        int left = point.x - bitmap.getWidth() / 2;
        return new Rect(left, point.y - bitmap.getHeight(), left + bitmap.getWidth(), point.y);
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        aCanvas.drawColor(SEA_COLOR);
        Projection projection = mMap.getProjection();
        Rect view = new Rect(0, 0, getWidth(), getHeight());
        for (Marker marker : mMap.getMarkers()) {
            Rect bounds = markerBounds(projection, marker);
            // Only markers wholly on the view are drawn (simple, and safe for every canvas).
            if (marker.isVisible() && !bounds.isEmpty() && view.contains(bounds)) {
                aCanvas.drawBitmap(marker.getIcon().getBitmap(), bounds.left, bounds.top, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        switch (aEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = aEvent.getX();
            mDownY = mLastY = aEvent.getY();
            mDragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (mDragging || Math.hypot(aEvent.getX() - mDownX, aEvent.getY() - mDownY) > slop) {
                mDragging = true;
                mMap.scrollBy(mLastX - aEvent.getX(), mLastY - aEvent.getY());
                mLastX = aEvent.getX();
                mLastY = aEvent.getY();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!mDragging) {
                mMap.onTap(aEvent.getX(), aEvent.getY());
            }
            return true;
        default:
            return super.onTouchEvent(aEvent);
        }
    }
}
