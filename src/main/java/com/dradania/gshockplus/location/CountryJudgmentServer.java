package com.dradania.gshockplus.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Judges which country the phone is in, as far as the app's functions depend on it: mainland
 * China hides the world map and changes some designs and DST settings.
 * <p>
 * The country is the one of the mobile network the phone is registered on; without one (no SIM,
 * Wi-Fi only), the SIM's country; without that, the country of the phone's locale. The China
 * support menu can replace the judgment by a test country (GshockplusPrefs). Listeners hear of
 * later changes only; callers read {@link #getCountryType()} once after registering.
 * </p>
 */
public class CountryJudgmentServer {

	/** ISO 3166 code of mainland China. */
	private static final String COUNTRY_CODE_CN = "cn";

	/**
	 * The countries the app tells apart. values() order is the test picker's order.
	 */
	public enum CountryType {
		/** Any country but mainland China. */
		OTHER,
		/** Mainland China. */
		CN
	}

	/**
	 * Callback on a change of the judged country.
	 */
	public interface IOnCountryTypeResultListener {
		/**
		 * @param aCountryType the newly judged country
		 */
		void onCountryTypeResult(CountryType aCountryType);
	}

	private final Context mContext;
	private final List<IOnCountryTypeResultListener> mListeners =
			new ArrayList<IOnCountryTypeResultListener>();
	private CountryType mCountryType;
	private boolean mIsClosed = false;

	/** Re-judges when the network country or the locale changes. */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context aContext, Intent aIntent) {
			Log.d(Log.Tag.OTHER, "CountryJudgmentServer onReceive " + aIntent.getAction());
			updateCountryType();
		}
	};

	/**
	 * Judges the country at once and keeps watching for changes until {@link #close()}.
	 * @param aContext the owning service (GattClientService) or any context of the app
	 */
	public CountryJudgmentServer(Context aContext) {
		mContext = aContext;
		mCountryType = judgeCountryType();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_NETWORK_COUNTRY_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Stops watching; listeners hear nothing more.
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
	 * @return the judged country (the test country when the test setting is on)
	 */
	public synchronized CountryType getCountryType() {
		return mCountryType;
	}

	/**
	 * @param aListener told of later changes of the judged country
	 */
	public synchronized void addOnUpdateCountryTypeCallback(IOnCountryTypeResultListener aListener) {
		if (aListener != null && !mListeners.contains(aListener)) {
			mListeners.add(aListener);
		}
	}

	/**
	 * @param aListener a listener added before
	 */
	public synchronized void removeOnUpdateCountryTypeCallback(IOnCountryTypeResultListener aListener) {
		mListeners.remove(aListener);
	}

	/**
	 * Judges again after the test settings changed, and tells the listeners on a change.
	 */
	public void notifyUpdateCountryTypeForTest() {
		updateCountryType();
	}

	private void updateCountryType() {
		final CountryType newType = judgeCountryType();
		final List<IOnCountryTypeResultListener> listeners;
		synchronized (this) {
			if (mIsClosed || newType == mCountryType) {
				return;
			}
			mCountryType = newType;
			listeners = new ArrayList<IOnCountryTypeResultListener>(mListeners);
		}
		Log.d(Log.Tag.OTHER, "CountryJudgmentServer country=" + newType);
		for (IOnCountryTypeResultListener listener : listeners) {
			listener.onCountryTypeResult(newType);
		}
	}

	private CountryType judgeCountryType() {
		if (GshockplusPrefs.isUseTestCountryCode(mContext)) {
			return GshockplusPrefs.getTestCountryCode(mContext);
		}
		return COUNTRY_CODE_CN.equals(getCountryCode()) ? CountryType.CN : CountryType.OTHER;
	}

	/**
	 * @return the lower-case ISO code of the network's, else the SIM's, else the locale's country
	 */
	private String getCountryCode() {
		final TelephonyManager telephony =
				(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			String code = telephony.getNetworkCountryIso();
			if (TextUtils.isEmpty(code)) {
				code = telephony.getSimCountryIso();
			}
			if (!TextUtils.isEmpty(code)) {
				return code.toLowerCase(Locale.US);
			}
		}
		final Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? mContext.getResources().getConfiguration().getLocales().get(0)
				: mContext.getResources().getConfiguration().locale;
		return locale.getCountry().toLowerCase(Locale.US);
	}
}
