/*
 * Measures ground speed from location fixes and sends it to the connected watch as a digit string.
 * A state machine (CLOSED, WAIT, MEASURING, FAILURE), read and written under mStateLock, is driven
 * by the location listener, a one-second timeout task and the start and stop calls. A two-second
 * update task posts the current speed to listeners on the handler thread and writes it to the
 * more-alert service. startSpeedMeasurement must run before any fixes are taken, and
 * stopSpeedMeasurement cancels the scheduled tasks and location updates. A separate countdown,
 * ticking once a minute, stops measurement when it reaches zero.
 */
package com.dradania.gshockplus.speed;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteMoreAlertNotificationService;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.gshockpluslib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeedServer {

    /**
     * Period in ms of TimeoutTask, which checks whether fixes have stopped arriving.
     */
    private static final int TIMEOUT_TASK_PERIOD = 1000;
    /**
     * Fixes less than 500 ms after the reference fix still yield a speed, but they do not replace
     * the reference point.
     */
    private static final long MIN_TIME = 500;
    /**
     * A gap of more than 3000 ms between fixes, or since the last accepted fix, switches the state
     * to FAILURE.
     */
    private static final long MAX_TIME = 3000;
    private static final int MIN_GPS_UPDATE_TIME_PERIOD = 1000;
    private static final float MIN_GPS_UPDATE_DISTANCE = 0;
    /**
     * Fixes with a reported accuracy worse than 20 m are ignored entirely.
     */
    private static final float MIN_ACCURACY = 20;
    /**
     * Upper limit for the displayed value, so the digit string never exceeds six characters
     * (199999).
     */
    private static final float MAX_SPEED = 1999.99f;
    /**
     * Speeds below 3.6 km/h (1 m/s) are reported to listeners as 0.
     */
    private static final float MIN_SPEED = 3.6f;
    private static final int UPDATE_TASK_PERIOD = 2000;
    /**
     * Converts metres per millisecond to km/h: metres per ms times 1000 gives m/s, and m/s times
     * 3.6 gives km/h, so the factor is 3600; 10 m over 1000 ms gives 10*3600/1000 = 36 km/h.
     */
    private static final float SPEED_TRANSMISSION_CONSTANT = 3600;
    /**
     * Scales the speed so that its two decimals become integer digits, for example 12.34 becomes
     * 1234.
     */
    private static final int UPDATE_MULTIPLE_NUMBER = 100;
    private static final int UPDATE_DECIMAL_LENGTH = 2;

    private final GattClientService mGattClientService;
    private final LocationManager mLocationManager;
    private final Handler mServiceHandler;
    private final List<IOnStateChangedListener> mListeners;
    private final Object mStateLock = new Object();
    private State mState = State.CLOSED;
    /**
     * Always in km/h. Conversion to the user's unit happens only when the speed is read out.
     */
    private float mSpeed = 0;

    /**
     * Fix time of the reference point in ms of elapsed realtime, taken from the fix itself. The
     * speed is measured against this point.
     */
    private long mBeforeTime;
    private double mBeforeLatitude;
    private double mBeforeLongitude;
    /**
     * Elapsed realtime at which the last fix was accepted. TimeoutTask compares it with the
     * current time.
     */
    private long mLastTime;

    /**
     * Tracks which providers are currently on. Measurement stops only when both are off.
     */
    private boolean mEnableGPSProvider;
    private boolean mEnableNetworkProvider;

    private final android.location.LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String aProvider, int aStatus, Bundle aExtras) {
            Log.d(Log.Tag.OTHER, "onStatusChanged provider = " + aProvider + ", status = " + aStatus);
        }

        @Override
        public void onProviderEnabled(String aProvider) {
            Log.d(Log.Tag.OTHER, "onProviderEnabled = " + aProvider);
            if (LocationManager.GPS_PROVIDER.equals(aProvider)) {
                mEnableGPSProvider = true;
            } else if (LocationManager.NETWORK_PROVIDER.equals(aProvider)) {
                mEnableNetworkProvider = true;
            }
        }

        @Override
        public void onProviderDisabled(String aProvider) {
            Log.d(Log.Tag.OTHER, "onProviderDisabled = " + aProvider);
            if (LocationManager.GPS_PROVIDER.equals(aProvider)) {
                mEnableGPSProvider = false;
            } else if (LocationManager.NETWORK_PROVIDER.equals(aProvider)) {
                mEnableNetworkProvider = false;
            }
            // Measurement continues while one provider is still on, and closes with PROVIDER_OFF
            // once the second one goes off.
            if (!mEnableGPSProvider && !mEnableNetworkProvider) {
                stopSpeedMeasurement(ClosedReason.PROVIDER_OFF);
            }
        }

        @Override
        public void onLocationChanged(Location aLocation) {
            Log.d(Log.Tag.OTHER, "onLocationChanged = " + aLocation);
            if (aLocation.getAccuracy() <= MIN_ACCURACY) {
                long now = SystemClock.elapsedRealtime();
                // Converting the fix's own elapsed-realtime nanoseconds puts it on the same clock
                // as SystemClock.elapsedRealtime, so the intervals are not affected by wall-clock
                // changes.
                long time = TimeUnit.NANOSECONDS.toMillis(aLocation.getElapsedRealtimeNanos());
                double latitude = aLocation.getLatitude();
                double longitude = aLocation.getLongitude();
                State state;
                long beforeTime;
                double beforeLatitude;
                double beforeLongitude;
                // State is read under the lock, the work is done outside it, and the lock is taken
                // again to write. Each write block re-checks CLOSED because a stop may have
                // happened in between.
                synchronized (mStateLock) {
                    state = mState;
                    beforeTime = mBeforeTime;
                    beforeLatitude = mBeforeLatitude;
                    beforeLongitude = mBeforeLongitude;
                }
                // After a start or a failure, the first good fix only becomes the reference point.
                // No speed is computed until a second fix arrives.
                if (state == State.WAIT || state == State.FAILURE) {
                    synchronized (mStateLock) {
                        if (mState == State.CLOSED) {
                            return;
                        }
                        mBeforeTime = time;
                        mLastTime = now;
                        mBeforeLatitude = latitude;
                        mBeforeLongitude = longitude;
                        // The snapshot may be stale, so the state is checked again to avoid
                        // sending a duplicate MEASURING notification.
                        if (mState != State.MEASURING) {
                            mState = State.MEASURING;
                            notifyOnStateChanged(ClosedReason.NONE);
                        }
                    }
                } else {
                    long diffTime = time - beforeTime;
                    // For example, a reference at 10000 ms and a fix at 13500 ms give a diffTime
                    // of 3500, so the speed drops to 0 and the state becomes FAILURE. The
                    // reference is kept, so later fixes also fail until a start resets it.
                    if (diffTime > MAX_TIME) {
                        synchronized (mStateLock) {
                            if (mState == State.CLOSED) {
                                return;
                            }
                            mSpeed = 0;
                            if (mState != State.FAILURE) {
                                mState = State.FAILURE;
                                notifyOnStateChanged(ClosedReason.NONE);
                            }
                        }
                    } else {
                        // distanceBetween writes the distance in metres into distance[0]; 15 m
                        // over 1500 ms gives 15*3600/1500 = 36 km/h.
                        final float[] distance = new float[1];
                        Location.distanceBetween(
                                beforeLatitude, beforeLongitude,
                                latitude, longitude,
                                distance
                        );
                        // metres per millisecond converted to km/h
                        float speed = distance[0] * SPEED_TRANSMISSION_CONSTANT / diffTime;
                        synchronized (mStateLock) {
                            if (mState == State.CLOSED) {
                                return;
                            }
                            mSpeed = speed;
                            if (mState != State.MEASURING) {
                                mState = State.MEASURING;
                                notifyOnStateChanged(ClosedReason.NONE);
                            }
                            // With fixes at 0, 400 and 1000 ms, the 400 ms fix is measured from 0
                            // and leaves the reference at 0. The 1000 ms fix is measured over the
                            // full 1000 ms and then becomes the new reference.
                            if (diffTime > MIN_TIME) {
                                mBeforeLatitude = latitude;
                                mBeforeLongitude = longitude;
                                mBeforeTime = time;
                            }
                            // Refreshed on every computed fix, even one too close to move the
                            // reference, so TimeoutTask sees that fixes are still arriving.
                            mLastTime = now;
                        }
                    }
                }
            }
        }
    };
    /**
     * A null task means no auto-stop countdown is running. It is read and replaced under
     * mAutoStopTimerTaskLock.
     */
    private AutoStopTimerTask mAutoStopTimerTask = null;
    private final Object mAutoStopTimerTaskLock = new Object();

    public SpeedServer(GattClientService aGattClientService) {
        mGattClientService = aGattClientService;
        mLocationManager = (LocationManager)aGattClientService.getSystemService(Context.LOCATION_SERVICE);
        // A Handler built with no arguments binds to the constructing thread's Looper, so all
        // listener callbacks and watch writes run on that thread.
        mServiceHandler = new Handler();
        // A copy-on-write list lets listeners be added or removed from any thread while a
        // notification is iterating.
        mListeners = new CopyOnWriteArrayList<IOnStateChangedListener>();
    }

    /**
     * Restarts measurement automatically only if an auto-stop countdown is still running and the
     * connected device type supports it. It passes true so the countdown is kept rather than reset
     * to the default.
     */
    public void onFinishedConfiguration() {
        Log.d(Log.Tag.OTHER, "onFinishedConfiguration");
        if (getAutoStopTimerTime() > 0) {
            final GshockplusUtil.DeviceType deviceType
                    = mGattClientService.getConnectionDeviceType();
            if (deviceType != null && deviceType.isWorkSpeedServer()) {
                startSpeedMeasurement(true);
            }
        }
    }

    public void onDeviceDisconnected() {
        Log.d(Log.Tag.OTHER, "onDeviceDisconnected");
        final State state;
        synchronized (mStateLock) {
            state = mState;
        }
        // Closing with DISCONNECT leaves the auto-stop countdown running, which lets
        // onFinishedConfiguration resume measurement after a reconnect.
        if (state != State.CLOSED) {
            stopSpeedMeasurement(ClosedReason.DISCONNECT);
        }
    }

    public void close() {
        stopSpeedMeasurement(ClosedReason.REQUEST);
        mGattClientService.cancel("private/speed_auto_stop");
        mGattClientService.cancel("private/speed_timeout");
        mGattClientService.cancel("private/speed_update");
    }

    /**
     * The state is read when the runnable executes, not when it is posted, so listeners get the
     * latest state together with the reason the caller gave.
     */
    private void notifyOnStateChanged(final ClosedReason aReason) {
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                final State state;
                synchronized (mStateLock) {
                    state = mState;
                }
                final List<IOnStateChangedListener> list
                        = new ArrayList<IOnStateChangedListener>(mListeners);
                for (IOnStateChangedListener listener : list) {
                    listener.onStateChanged(state, aReason);
                }
            }
        });
    }

    /**
     * Called every UPDATE_TASK_PERIOD by UpdateTask.
     */
    public void notifyOnUpdate() {
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                final State state;
                float speed;
                synchronized (mStateLock) {
                    state = mState;
                    // The threshold is applied in km/h before any mile conversion.
                    if (mSpeed < MIN_SPEED) {
                        speed = 0;
                    } else {
                        speed = mSpeed;
                    }
                }
                final GshockplusPrefs.SpeedUnit unit = GshockplusPrefs.getSpeedUnit(mGattClientService);
                if (unit == GshockplusPrefs.SpeedUnit.MILES_PER_HOUR) {
                    speed = GshockplusUtil.toMileFromKilometer(speed);
                }
                final String displaySpeed = toSpeedString(speed, state);
                Log.d(Log.Tag.OTHER, "speed - " + speed + ", state=" + state
                        + ", display=" + displaySpeed);
                final List<IOnStateChangedListener> list
                        = new ArrayList<IOnStateChangedListener>(mListeners);
                for (IOnStateChangedListener listener : list) {
                    listener.onUpdate(SpeedServer.this, displaySpeed, speed, state);
                }
                // The same digit string goes to the watch through the more-alert service.
                requestMoreAlert(displaySpeed);
            }
        });
    }

    /**
     * Produces the speed as digits whose last two are the decimals, with no decimal point. 12.345
     * becomes round(1234.5) = 1235 and gives "1235". 0.05 becomes 5, which is padded to "005", and
     * 0 gives "000". Any state other than MEASURING gives "---".
     */
    private String toSpeedString(float aSpeed, State aState) {
        final String displaySpeed;
        if (aState == State.MEASURING) {
            final float speed = aSpeed > MAX_SPEED ? MAX_SPEED : aSpeed;
            final int updateValue = Math.round(speed * UPDATE_MULTIPLE_NUMBER);
            if (updateValue < UPDATE_MULTIPLE_NUMBER) {
                // zero-pad so that the integer part and the decimals are always present
                final StringBuilder builder = new StringBuilder("00").append(updateValue);
                final int index = UPDATE_DECIMAL_LENGTH + 1;
                // Keeps the last three characters: for example, 99 padded to "0099" gives "099".
                displaySpeed = builder.substring(builder.length() - index);
            } else {
                displaySpeed = Integer.toString(updateValue);
            }
        } else {
            displaySpeed = "---";
        }
        return displaySpeed;
    }

    private void notifyOnAutoStopTimeChanged(final int aTime) {
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<IOnStateChangedListener> list
                        = new ArrayList<IOnStateChangedListener>(mListeners);
                for (IOnStateChangedListener listener : list) {
                    listener.onAutoStopTimeChanged(aTime);
                }
            }
        });
    }

    /**
     * A null value is sent on stop. Nothing is written when the service returns null.
     */
    private void requestMoreAlert(final String aValue) {
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                final RemoteMoreAlertNotificationService service
                        = mGattClientService.getMoreAlertNotificationService();
                if (service != null) {
                    service.writeMoreAlert(aValue);
                }
            }
        });
    }

    public boolean startSpeedMeasurement() {
        return startSpeedMeasurement(false);
    }

    /**
     * Returns false only when there is no LocationManager or neither provider is on. Calling it
     * while already running returns true and changes nothing.
     */
    public boolean startSpeedMeasurement(boolean aIsAuto) {
        if (mLocationManager == null
                || (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return false;
        }
        synchronized (mStateLock) {
            if (mState == State.CLOSED) {
                mEnableGPSProvider = false;
                mEnableNetworkProvider = false;
                // Removing the listener first ensures that it is registered at most once per
                // provider.
                mLocationManager.removeUpdates(mLocationListener);
                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mEnableGPSProvider = true;
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_GPS_UPDATE_TIME_PERIOD, MIN_GPS_UPDATE_DISTANCE, mLocationListener);
                }
                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mEnableNetworkProvider = true;
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_GPS_UPDATE_TIME_PERIOD, MIN_GPS_UPDATE_DISTANCE, mLocationListener);
                }
                // Cancelling before scheduling replaces any leftover task with the same name.
                mGattClientService.cancel("private/speed_timeout");
                mGattClientService.schedule("private/speed_timeout",
                        new TimeoutTask(), 0, TIMEOUT_TASK_PERIOD);
                mGattClientService.cancel("private/speed_update");
                // An automatic start waits one period before the first update. A manual start
                // updates immediately, which shows "---" while in WAIT.
                int startDelay = aIsAuto ? UPDATE_TASK_PERIOD : 0;
                mGattClientService.schedule("private/speed_update",
                        new UpdateTask(), startDelay, UPDATE_TASK_PERIOD);
                mState = State.WAIT;
                mSpeed = 0;
                notifyOnStateChanged(ClosedReason.NONE);
                // A manual start resets the countdown to the default resource value. An automatic
                // start keeps the remaining count.
                if (!aIsAuto) {
                    Resources resources = mGattClientService.getResources();
                    int defaultTime = resources.getInteger(R.integer.speed_auto_stop_default_time);
                    setAutoStopTimer(defaultTime);
                }
            }
        }
        return true;
    }

    /**
     * Every reason except DISCONNECT clears the auto-stop countdown, even when no LocationManager
     * exists.
     */
    public void stopSpeedMeasurement(ClosedReason aReason) {
        if (aReason != ClosedReason.DISCONNECT) {
            setAutoStopTimer(0);
        }
        if (mLocationManager == null) {
            return;
        }
        // The null alert is sent even when the state is already CLOSED.
        requestMoreAlert(null);
        synchronized (mStateLock) {
            if (mState != State.CLOSED) {
                mGattClientService.cancel("private/speed_timeout");
                mGattClientService.cancel("private/speed_update");
                mLocationManager.removeUpdates(mLocationListener);
                mState = State.CLOSED;
                mSpeed = 0;
                notifyOnStateChanged(aReason);
            }
        }
    }

    /**
     * Returns the remaining count of one-minute ticks, or 0 when no countdown is running.
     */
    public int getAutoStopTimerTime() {
        synchronized (mAutoStopTimerTaskLock) {
            return mAutoStopTimerTask == null ? 0 : mAutoStopTimerTask.getCount();
        }
    }

    public void setAutoStopTimer(int aSec) {
        int count = aSec;
        synchronized (mAutoStopTimerTaskLock) {
            // The field is cleared before the old task is cancelled, so getAutoStopTimerTime
            // reports 0 immediately.
            mAutoStopTimerTask = null;
            mGattClientService.cancel("private/speed_auto_stop");
            if (aSec > 0) {
                mAutoStopTimerTask = new AutoStopTimerTask(aSec);
                // The first tick comes one minute after scheduling, so the value passed in is
                // counted down once per minute.
                long period = TimeUnit.MINUTES.toMillis(1);
                mGattClientService.schedule("private/speed_auto_stop",
                        mAutoStopTimerTask, period, period);
            }
        }
        notifyOnAutoStopTimeChanged(count <= 0 ? 0 : count);
    }

    private class AutoStopTimerTask implements Runnable {

        private final AtomicInteger mCountDown;

        public AutoStopTimerTask(int aSec) {
            mCountDown = new AtomicInteger(aSec);
        }

        @Override
        public void run() {
            // Set to 3, the task ticks at 1, 2 and 3 minutes, with counts of 2, 1 and 0.
            // Measurement stops on the third tick.
            int count = mCountDown.decrementAndGet();
            Log.d(Log.Tag.OTHER, "AutoStopTimerTask#run() count=" + count);
            if (count == 0) {
                mGattClientService.cancel("private/speed_auto_stop");
                // The stop also calls setAutoStopTimer(0), so listeners receive 0 from there as
                // well as from the line below.
                stopSpeedMeasurement(ClosedReason.REQUEST);
            }
            notifyOnAutoStopTimeChanged(count);
        }

        public int getCount() {
            return mCountDown.get();
        }
    }

    public State getState() {
        synchronized (mStateLock) {
            return mState;
        }
    }

    /**
     * Unlike notifyOnUpdate, this returns the raw value without the MIN_SPEED threshold, converted
     * to the user's unit.
     */
    public float getSpeed() {
        float speed;
        synchronized (mStateLock) {
            speed = mSpeed;
        }
        final GshockplusPrefs.SpeedUnit unit = GshockplusPrefs.getSpeedUnit(mGattClientService);
        if (unit == GshockplusPrefs.SpeedUnit.MILES_PER_HOUR) {
            speed = GshockplusUtil.toMileFromKilometer(speed);
        }
        return speed;
    }

    public void addListener(IOnStateChangedListener aListener) {
        mListeners.add(aListener);
    }

    public void removeListener(IOnStateChangedListener aListener) {
        mListeners.remove(aListener);
    }

    /**
     * WAIT is set on start before any usable fix, MEASURING once fixes arrive, FAILURE when fixes
     * are too far apart or stop, and CLOSED after a stop.
     */
    public enum State {
        WAIT,
        MEASURING,
        FAILURE,
        CLOSED
    }

    /**
     * NONE accompanies transitions that do not close measurement.
     */
    public enum ClosedReason {
        NONE,
        DISCONNECT,
        CONNECT_ERROR,
        PROVIDER_OFF,
        REQUEST
    }

    private class UpdateTask implements Runnable {

        @Override
        public void run() {
            Log.d(Log.Tag.OTHER, "UpdateTask run()");
            notifyOnUpdate();
        }
    }

    /**
     * The listener runs only when a new fix arrives, so this periodic check is what detects fixes
     * stopping altogether.
     */
    private class TimeoutTask implements Runnable {

        @Override
        public void run() {
            Log.d(Log.Tag.OTHER, "TimeoutTask run()");
            final State state;
            final long time;
            synchronized (mStateLock) {
                state = mState;
                time = mLastTime;
            }
            // For example, if the last fix was accepted at 20000 ms and it is now 23500 ms, the
            // gap exceeds 3000, so the speed is zeroed and the state becomes FAILURE.
            if (state == State.MEASURING && (SystemClock.elapsedRealtime() - time) > MAX_TIME) {
                synchronized (mStateLock) {
                    if (mState == State.CLOSED) {
                        return;
                    }
                    mSpeed = 0;
                    if (mState != State.FAILURE) {
                        mState = State.FAILURE;
                        notifyOnStateChanged(ClosedReason.NONE);
                    }
                }
            }
        }
    }

    /**
     * All callbacks are delivered on the handler thread.
     */
    public interface IOnStateChangedListener {

        void onStateChanged(State aState, ClosedReason aReason);

        void onUpdate(SpeedServer aServer, String aDisplaySpeed, float aSpeed, State aState);

        void onAutoStopTimeChanged(int aTime);
    }
}
