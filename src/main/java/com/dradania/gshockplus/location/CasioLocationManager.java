/*
 * Reports the device location to the application's analytics, but only when the app config's
 * mEnableAdobeAnalytics flag is set. The constructor starts a dedicated HandlerThread and
 * registers a listener with LocationManager, and callbacks run on that thread's looper. The
 * listener forwards a fix only on its first callback or after moving far enough.
 * startRequestUpdates can be called again to register once permission or a provider is available.
 * close unregisters the listener and stops the thread, after which no registration happens.
 */
package com.dradania.gshockplus.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.util.Log;

import java.util.concurrent.TimeUnit;

public class CasioLocationManager {
    /**
     * This is a minimum interval of one hour and a minimum distance of 15000 metres for
     * requestLocationUpdates; REQUEST_DISTANCE is also the listener's own threshold for sending.
     */
    private static final long REQUEST_TIME = TimeUnit.HOURS.toMillis(1);
    private static final float REQUEST_DISTANCE = 15000.0f;

    private final HandlerThread mHandlerThread;
    private final LocationManager mLocationManager;
    /**
     * This is non-null only while updates are registered, and startRequestUpdates uses it as its
     * already-registered guard.
     */
    private LocationListener mLocationListener = null;
    private final Context mContext;
    private final boolean mIsEnable;

    private boolean mIsClosed = false;

    public CasioLocationManager(Context context) {
        mContext = context;

        boolean isEnable = ((GshockplusApplicationBase) mContext.getApplicationContext())
                .getConfig().mEnableAdobeAnalytics;
        mIsEnable = isEnable;

        // When disabled, no thread or manager is created, and close still works because it
        // null-checks both.
        if (!isEnable) {
            mLocationManager = null;
            mHandlerThread = null;
            return;
        }

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mHandlerThread = new HandlerThread("CasioLocationManager");
        mHandlerThread.start();

        startRequestUpdates();
    }

    public void close() {
        // The flag is set first so that a later startRequestUpdates returns without registering
        // again.
        mIsClosed = true;

        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationListener = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    public void startRequestUpdates() {
        // It returns early after close or while already registered, so repeated calls never add a
        // second listener.
        if (mIsClosed || mLocationListener != null) {
            return;
        }

        Log.d(Log.Tag.OTHER, "CasioLocationManager startRequestUpdates()");

        // Without location permission nothing is registered and mLocationListener stays null,
        // which leaves a later call free to try again.
        if (checkSelfPermission()) {

            mLocationListener = new LocationListenerImpl();

            // Define the criteria how to select the location provider.
            Criteria criteria = new Criteria();
            // Coarse accuracy and low power let the system choose an inexpensive provider for
            // hourly updates at 15 km.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            try {
                mLocationManager.requestLocationUpdates(REQUEST_TIME, REQUEST_DISTANCE, criteria,
                        mLocationListener, mHandlerThread.getLooper());
            } catch (IllegalArgumentException e) {
                // No provider is on (location off; Android 11 and later throw): a later call registers.
                mLocationListener = null;
            }
        }
    }

    private boolean checkSelfPermission() {
        // Either fine or coarse permission is enough, in line with the coarse accuracy requested.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void sendAdobeTrackLocation(Location location) {
        ((GshockplusApplicationBase) mContext.getApplicationContext())
                .getAnalytics().sendAdobeTrackLocation(location);
    }

    private final class LocationListenerImpl implements LocationListener {
        /**
         * The last sent coordinates are the reference for the distance check and hold no
         * meaningful value until the first callback sets them.
         */
        private boolean mIsFirstCallback = true;
        private double mLastSendLatitude;
        private double mLastSendLongitude;

        @Override
        public void onLocationChanged(Location location) {
            boolean send = false;
            float distance = 0.0f;


            if (mIsFirstCallback) {
                mIsFirstCallback = false;
                send = true;
            } else {
                float[] result = new float[1];
                // Distance is measured from the last sent fix, not the last reported one. With the
                // last send at point A, a fix 12 km from A is skipped and A is kept; then a fix 16
                // km from A is sent and becomes the new reference.
                Location.distanceBetween(mLastSendLatitude, mLastSendLongitude,
                        location.getLatitude(), location.getLongitude(), result);

                distance = result[0];
                if (REQUEST_DISTANCE <= Math.abs(distance)) {
                    send = true;
                }
            }

            if (send) {
                sendAdobeTrackLocation(location);
                mLastSendLatitude = location.getLatitude();
                mLastSendLongitude = location.getLongitude();
            }

            Log.d(Log.Tag.OTHER, "CasioLocationManager onLocationChanged() lon=" + location.getLongitude()
                    + ", lat=" + location.getLatitude() + ", distance=" + distance + ", send=" + send);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(Log.Tag.OTHER, "CasioLocationManager onStatusChanged() provider=" + provider
                    + ", status=" + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(Log.Tag.OTHER, "CasioLocationManager onProviderEnabled() provider=" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(Log.Tag.OTHER, "CasioLocationManager onProviderDisabled() provider=" + provider);
        }
    }
}
