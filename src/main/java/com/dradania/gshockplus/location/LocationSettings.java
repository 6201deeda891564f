package com.dradania.gshockplus.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;

import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the system location setting, which BLE scanning needs on the phone, and tells its
 * listeners when it is switched on or off.
 */
public class LocationSettings {

	/**
	 * Callback on a change of the system location setting.
	 */
	public interface IOnStateChangeListener {
		/**
		 * @param aEnabled whether location is now on
		 */
		void onSettingsStateChange(boolean aEnabled);
	}

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final List<IOnStateChangeListener> mListeners = new ArrayList<IOnStateChangeListener>();
	private boolean mIsEnabled;
	private boolean mIsClosed = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context aContext, Intent aIntent) {
			update();
		}
	};

	/**
	 * Reads the setting at once and keeps following it until {@link #close()}.
	 * @param aContext the owning service (GattClientService) or any context of the app
	 */
	public LocationSettings(Context aContext) {
		mContext = aContext;
		mLocationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
		mIsEnabled = readEnabled();
		final IntentFilter filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Stops following the setting; listeners hear nothing more.
	 */
	public synchronized void close() {
		if (mIsClosed) {
			return;
		}
		mIsClosed = true;
		mListeners.clear();
		mContext.unregisterReceiver(mReceiver);
	}

	/**
	 * @return whether the system location setting is on
	 */
	public synchronized boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * @param aListener told of later changes of the setting
	 */
	public synchronized void addListener(IOnStateChangeListener aListener) {
		if (aListener != null && !mListeners.contains(aListener)) {
			mListeners.add(aListener);
		}
	}

	/**
	 * @param aListener a listener added before
	 */
	public synchronized void removeListener(IOnStateChangeListener aListener) {
		mListeners.remove(aListener);
	}

	private void update() {
		final boolean enabled = readEnabled();
		final List<IOnStateChangeListener> listeners;
		synchronized (this) {
			if (mIsClosed || enabled == mIsEnabled) {
				return;
			}
			mIsEnabled = enabled;
			listeners = new ArrayList<IOnStateChangeListener>(mListeners);
		}
		Log.d(Log.Tag.OTHER, "LocationSettings enabled=" + enabled);
		for (IOnStateChangeListener listener : listeners) {
			listener.onSettingsStateChange(enabled);
		}
	}

	private boolean readEnabled() {
		if (mLocationManager == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return mLocationManager.isLocationEnabled();
		}
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
