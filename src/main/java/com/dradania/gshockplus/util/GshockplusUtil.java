package com.dradania.gshockplus.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.GshockplusConfig;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockpluslib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Utilities of the library: watch models, service start, Bluetooth and permission checks,
 * contact look-ups for the mail notifiers, text for the watch's display, time zone offsets and
 * number conversions.
 */
public final class GshockplusUtil {

	/**
	 * The watch models.
	 * <p>
	 * A watch advertises its model in its Bluetooth name, "CASIO " and the model code, such as
	 * "CASIO EQB-500" (the "CASIO " part may be missing). {@link #getDeviceType(String)} maps the
	 * name to the model; the app's device name filter (GshockplusConfig.mEnableDeviceNameFilter)
	 * holds the model codes in lower case ("eqb-500"). The constant names tell the brand:
	 * "CASIO_E" for Edifice, "SHEEN_" for Sheen.
	 * </p>
	 * <p>
	 * The feature flags follow the model families: EQB-500, EQB-510 and ECB-500 stay linked to
	 * the phone all the time; EQB-501, EQB-800 and EQB-900, and the EQB-600, EQB-700, SHB-100 and
	 * SHB-200 family, link part time (a few times a day to adjust their time, and when a button
	 * asks for it). The last family also has the short watch name. The G-SHOCK types, GBA-400
	 * and STB-1000 are library-only models without these features.
	 * </p>
	 */
	public enum DeviceType {
		/** G-SHOCK with the type B protocol, two buttons. */
		GSHOCK_TYPE_B_2KEY("GB-5600B"),
		/** G-SHOCK with the type B protocol, three buttons. */
		GSHOCK_TYPE_B_3KEY("GB-X6900B"),
		/** G'MIX GBA-400. */
		GMIX_GBA_400("GBA-400"),
		/** STB-1000. */
		CASIO_STB_1000("STB-1000"),
		/** Edifice ECB-500. */
		CASIO_ECB_500("ECB-500"),
		/** Edifice EQB-500. */
		CASIO_EQB_500("EQB-500"),
		/** Edifice EQB-510. */
		CASIO_EQB_510("EQB-510"),
		/** Sheen SHB-100. */
		SHEEN_SHB_100("SHB-100"),
		/** Sheen SHB-200. */
		SHEEN_SHB_200("SHB-200"),
		/** Edifice EQB-600. */
		CASIO_EQB_600("EQB-600"),
		/** Edifice EQB-700. */
		CASIO_EQB_700("EQB-700"),
		/** Edifice EQB-501. */
		CASIO_EQB_501("EQB-501"),
		/** Edifice EQB-800. */
		CASIO_EQB_800("EQB-800"),
		/** Edifice EQB-900. */
		CASIO_EQB_900("EQB-900"),
		/** G-SHOCK with the type A protocol, two buttons (also any unknown watch's protocol). */
		GSHOCK_TYPE_A_2KEY("GB-6900B");

		/** "CASIO " before the model code in a watch's name. */
		private static final String NAME_PREFIX = "CASIO ";

		/** The model code at the start of the watch's name, after "CASIO ". */
		private final String mModelCode;

		DeviceType(String aModelCode) {
			mModelCode = aModelCode;
		}

		/**
		 * Gives the model of a watch from its Bluetooth name ("CASIO EQB-500", "EQB-501",
		 * "CASIO SHB-100" and so on; case is ignored).
		 * @param aDeviceName the watch's Bluetooth name
		 * @return the model, or null for a name of no known model (or null)
		 */
		public static DeviceType getDeviceType(String aDeviceName) {
			if (aDeviceName == null) {
				return null;
			}
			String name = aDeviceName.trim().toUpperCase(Locale.US);
			if (name.startsWith(NAME_PREFIX)) {
				name = name.substring(NAME_PREFIX.length()).trim();
			}
			DeviceType found = null;
			for (DeviceType type : values()) {
				// The longest matching code wins, so "GB-X6900B" is not taken for a shorter code.
				if (name.startsWith(type.mModelCode)
						&& (found == null || type.mModelCode.length() > found.mModelCode.length())) {
					found = type;
				}
			}
			return found;
		}

		private boolean isFullTimeLink() {
			return this == CASIO_EQB_500 || this == CASIO_EQB_510 || this == CASIO_ECB_500;
		}

		private boolean isShb100Family() {
			return this == SHEEN_SHB_100 || this == SHEEN_SHB_200
					|| this == CASIO_EQB_600 || this == CASIO_EQB_700;
		}

		/**
		 * @return how many times a day the watch links to adjust its time: 4 for the part-time
		 *         models, 1 for the others
		 */
		public int getTimeAdjustmentCount() {
			return isPartTimeLink() ? 4 : 1;
		}

		/**
		 * @return whether the watch keeps the first auto-reconnect times (EQB-600 and SHB-100)
		 */
		public boolean isLegacyDefaultAutoReconnectTime() {
			return this == CASIO_EQB_600 || this == SHEEN_SHB_100;
		}

		/**
		 * @return whether the watch's name is short and plain ASCII (the SHB-100 family)
		 */
		public boolean isLimitedWatchName() {
			return isShb100Family();
		}

		/**
		 * @return whether the watch connects without bonding (the library-only G-SHOCK types)
		 */
		public boolean isNoPairing() {
			return this == GSHOCK_TYPE_A_2KEY || this == GSHOCK_TYPE_B_2KEY
					|| this == GSHOCK_TYPE_B_3KEY;
		}

		/**
		 * @return whether the watch links only part time
		 */
		public boolean isPartTimeLink() {
			return this == CASIO_EQB_501 || this == CASIO_EQB_800 || this == CASIO_EQB_900
					|| isShb100Family();
		}

		/**
		 * @return whether the watch sends its feature values on All Features (the models whose
		 *         configuration subscribes to it: EQB-501, EQB-800, EQB-900); the others indicate
		 *         on each characteristic, which the hand-set screen switches on and off
		 */
		public boolean isUseAllFeatures() {
			return this == CASIO_EQB_501 || this == CASIO_EQB_800 || this == CASIO_EQB_900;
		}

		/**
		 * @return whether the DST settings are addressed by city name (ECB-500)
		 */
		public boolean isUseCityNameOnDstSettings() {
			return this == CASIO_ECB_500;
		}

		/**
		 * @return whether the watch sends battery and usage data (the part-time models)
		 */
		public boolean isUseGoogleAnalyticsData() {
			return isPartTimeLink();
		}

		/**
		 * @return whether the speed display resumes after a reconnection (the full-time models)
		 */
		public boolean isWorkSpeedServer() {
			return isFullTimeLink();
		}
	}

	/** Replaces, in text for the watch, a character the watch cannot show. */
	private static final char SUBSTITUTE_CHAR = '\uFFFD';

	/** Notification channel of the library's notifications. */
	private static final String NOTIFICATION_CHANNEL_ID = "gshockplus";
	/** Notification id of the foreground service notification. */
	private static final int NOTIFICATION_ID_FOREGROUND = 1;

	/** How long the pairing overlay waits for the user to accept the pairing (ms). */
	private static final long WAIT_TIME_FOR_PAIRING = 30000L;

	/** "GMT+09:00", "+9", "-3:30", "GMT+0530", "UTC" and the like. */
	private static final Pattern TIME_ZONE_PATTERN =
			Pattern.compile("^(?:GMT|UTC)?\\s*(?:([+-])(\\d{1,2}):?(\\d{2})?)?$");

	/** Kilometres in a mile. */
	private static final float KILOMETERS_PER_MILE = 1.609344f;

	/**
	 * インスタンス生成禁止
	 */
	private GshockplusUtil() {
	}

	// ---- services and notifications ----

	/**
	 * Starts a service. When the system refuses a start from the background, the service is
	 * started as a foreground service; such a service calls
	 * {@link #startForeground(Context, boolean)} when it is created.
	 * @param aContext コンテキスト
	 * @param aIntent the service intent
	 */
	public static void startService(Context aContext, Intent aIntent) {
		try {
			aContext.startService(aIntent);
		} catch (IllegalStateException e) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				throw e;
			}
			Log.d(Log.Tag.OTHER, "startService in background refused, start foreground: " + aIntent);
			aContext.startForegroundService(aIntent);
		}
	}

	/**
	 * Puts a service into the foreground, with the library's notification, or out of it.
	 * @param aContext the service; other contexts are ignored
	 * @param aStart true to put it into the foreground, false to take it out
	 */
	public static void startForeground(Context aContext, boolean aStart) {
		if (!(aContext instanceof Service)) {
			return;
		}
		final Service service = (Service) aContext;
		if (aStart) {
			service.startForeground(NOTIFICATION_ID_FOREGROUND, createNotificationBuilder(service,
					service.getString(R.string.notification_service_running)).build());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
		} else {
			service.stopForeground(true);
		}
	}

	/**
	 * Shows a message as a notification that opens the app's top screen when tapped.
	 * @param aContext コンテキスト
	 * @param aMessage the message
	 * @param aId the notification id; a later message with the same id replaces this one
	 */
	public static void notifyMessage(Context aContext, String aMessage, int aId) {
		final NotificationManager manager =
				(NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		final Notification.Builder builder = createNotificationBuilder(aContext, aMessage)
				.setStyle(new Notification.BigTextStyle().bigText(aMessage))
				.setAutoCancel(true);
		manager.notify(aId, builder.build());
	}

	private static Notification.Builder createNotificationBuilder(Context aContext, String aText) {
		final GshockplusConfig config = ((GshockplusApplicationBase) aContext.getApplicationContext()).getConfig();
		final NotificationManager manager =
				(NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
		final CharSequence appName = aContext.getApplicationInfo().loadLabel(aContext.getPackageManager());
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (manager != null && manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
						appName, NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(aContext, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(aContext);
		}
		final int icon = config.mNotificationSmallIconResId;
		return builder
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_sync)
				.setContentTitle(appName)
				.setContentText(aText)
				.setContentIntent(PendingIntent.getActivity(aContext, 0,
						new Intent(aContext, config.mTopClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
						PendingIntent.FLAG_IMMUTABLE));
	}

	/**
	 * @param aContext コンテキスト
	 * @return the action of the broadcast that asks the connection screen to show a message
	 *         (extra "EXTRA_CONNECT_POP_MESSAGE")
	 */
	public static String getIntentActionConnectPopMassage(Context aContext) {
		return aContext.getPackageName() + ".intent.action.CONNECT_POP_MESSAGE";
	}

	// ---- applications and activities ----

	/**
	 * @param aContext コンテキスト
	 * @param aPackageName package of an installed application
	 * @return its version code, or -1 when it is not installed
	 */
	public static int getApplicationVersionCode(Context aContext, String aPackageName) {
		try {
			final PackageInfo info = aContext.getPackageManager().getPackageInfo(aPackageName, 0);
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
					? (int) info.getLongVersionCode() : info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether this app is in the foreground
	 */
	public static boolean isTopMyApplication(Context aContext) {
		return isForegroundPackage(aContext, aContext.getPackageName());
	}

	/**
	 * @param aContext コンテキスト
	 * @param aPackageName package of an application
	 * @return whether that application has a visible activity, as far as the system lets this
	 *         app see other apps' processes
	 */
	public static boolean isRunningActivity(Context aContext, String aPackageName) {
		return isForegroundPackage(aContext, aPackageName);
	}

	private static boolean isForegroundPackage(Context aContext, String aPackageName) {
		final ActivityManager manager =
				(ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> processes =
				manager == null ? null : manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				continue;
			}
			if (aPackageName.equals(process.processName)) {
				return true;
			}
			if (process.pkgList != null) {
				for (String pkg : process.pkgList) {
					if (aPackageName.equals(pkg)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether the app may draw over other apps (needed for the pairing overlay)
	 */
	public static boolean isEnableUseOverlay(Context aContext) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(aContext);
	}

	// ---- Bluetooth ----

	/**
	 * @param aContext コンテキスト
	 * @return the phone's Bluetooth adapter, or null when it has none
	 */
	public static BluetoothAdapter getBluetoothAdapter(Context aContext) {
		final BluetoothManager manager =
				(BluetoothManager) aContext.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether the app holds the Bluetooth permissions (scan and connect from Android 12,
	 *         Bluetooth and Bluetooth admin before)
	 */
	public static boolean isSetBluetoothPermission(Context aContext) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return isGranted(aContext, Manifest.permission.BLUETOOTH_CONNECT)
					&& isGranted(aContext, Manifest.permission.BLUETOOTH_SCAN);
		}
		return isGranted(aContext, Manifest.permission.BLUETOOTH)
				&& isGranted(aContext, Manifest.permission.BLUETOOTH_ADMIN);
	}

	private static boolean isGranted(Context aContext, String aPermission) {
		return aContext.checkPermission(aPermission, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * A BLE random static address has its two top bits set; the watches that use one are told
	 * by the address of the connection.
	 * @param aService the GATT client service
	 * @return whether the connected watch has a random address
	 */
	public static boolean isRandomAddress(GattClientService aService) {
		final BluetoothDevice device = aService == null ? null : aService.getConnectionDevice();
		if (device == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			final int type = device.getAddressType();
			if (type == BluetoothDevice.ADDRESS_TYPE_RANDOM) {
				return true;
			}
			if (type == BluetoothDevice.ADDRESS_TYPE_PUBLIC) {
				return false;
			}
		}
		final String address = device.getAddress();
		if (address == null || address.length() < 2) {
			return false;
		}
		try {
			return (Integer.parseInt(address.substring(0, 2), 16) & 0xC0) == 0xC0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The watch's DST data is updated during a pairing connection only when the debug setting
	 * "update timezone data" is on; otherwise the watch is asked to reconnect for it.
	 * @param aService the GATT client service
	 * @return whether the DST data may be updated while pairing
	 */
	public static boolean isEnableUpdateDstOnPairing(GattClientService aService) {
		return GshockplusPrefs.isUpdateTimezoneDataEnabled(aService);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aDeviceType the model
	 * @return whether connecting to that model starts a pairing (models that bond, on a phone
	 *         with Bluetooth)
	 */
	public static boolean isPairingOnConnect(Context aContext, DeviceType aDeviceType) {
		return aDeviceType != null && !aDeviceType.isNoPairing()
				&& getBluetoothAdapter(aContext) != null;
	}

	/**
	 * @param aContext コンテキスト
	 * @return how long (ms) the pairing overlay waits; 0 on a phone without Bluetooth LE
	 */
	public static long getWaitTimeForPairing(Context aContext) {
		return aContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				? WAIT_TIME_FOR_PAIRING : 0L;
	}

	/**
	 * The signal strength view has one set of thresholds for every phone; the lower set is for
	 * phones whose radios report weak values, and none is known to need it.
	 * @param aContext コンテキスト
	 * @return false
	 */
	public static boolean isUseLowRssiLevels(Context aContext) {
		return false;
	}

	/**
	 * Without auto connect (the caller checks that), the configuration writes the app-control
	 * destination without waiting; no phone is known to need the wait.
	 * @param aContext コンテキスト
	 * @return false
	 */
	public static boolean isWaitAfterWritingFirstDestinationOfKeyCommander(Context aContext) {
		return false;
	}

	// ---- network ----

	/**
	 * @param aContext コンテキスト
	 * @return whether the phone has a network that reaches the internet
	 */
	public static boolean isEnableNetwork(Context aContext) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			final NetworkInfo info = getActiveNetworkInfo(aContext);
			return info != null && info.isConnectedOrConnecting();
		}
		final NetworkCapabilities capabilities = getActiveNetworkCapabilities(aContext);
		return capabilities != null
				&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	/**
	 * @param aContext コンテキスト
	 * @return whether the phone's network reaches the internet now (validated by the system)
	 */
	public static boolean isNetworkConnected(Context aContext) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			final NetworkInfo info = getActiveNetworkInfo(aContext);
			return info != null && info.isConnected();
		}
		final NetworkCapabilities capabilities = getActiveNetworkCapabilities(aContext);
		return capabilities != null
				&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo getActiveNetworkInfo(Context aContext) {
		final ConnectivityManager manager =
				(ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	private static NetworkCapabilities getActiveNetworkCapabilities(Context aContext) {
		final ConnectivityManager manager =
				(ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		final Network network = manager.getActiveNetwork();
		return network == null ? null : manager.getNetworkCapabilities(network);
	}

	/**
	 * @param aToken OAuth access token
	 * @param aSecretToken OAuth access token secret
	 * @param aConsumerKey OAuth consumer key
	 * @param aConsumerSecret OAuth consumer secret
	 * @return a Twitter client for that account
	 */
	public static Twitter getTwitterInstance(String aToken, String aSecretToken,
			String aConsumerKey, String aConsumerSecret) {
		final ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(aConsumerKey)
				.setOAuthConsumerSecret(aConsumerSecret)
				.setOAuthAccessToken(aToken)
				.setOAuthAccessTokenSecret(aSecretToken);
		return new TwitterFactory(builder.build()).getInstance();
	}

	// ---- contacts and text for the watch ----

	/**
	 * @param aContext コンテキスト
	 * @param aAddress an e-mail address
	 * @return the id of the contact with that address, or -1 (also without the contacts
	 *         permission)
	 */
	public static long getContactIdFromAddress(Context aContext, String aAddress) {
		if (TextUtils.isEmpty(aAddress)) {
			return -1;
		}
		final Uri uri = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(aAddress));
		return queryContactId(aContext, uri, ContactsContract.CommonDataKinds.Email.CONTACT_ID);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aPhoneNumber a phone number
	 * @return the id of the contact with that number, or -1 (also without the contacts
	 *         permission)
	 */
	public static long getContactIdFromPhoneNumber(Context aContext, String aPhoneNumber) {
		if (TextUtils.isEmpty(aPhoneNumber)) {
			return -1;
		}
		final Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(aPhoneNumber));
		return queryContactId(aContext, uri, ContactsContract.PhoneLookup._ID);
	}

	private static long queryContactId(Context aContext, Uri aUri, String aColumn) {
		try (Cursor cursor = aContext.getContentResolver().query(aUri, new String[] {aColumn},
				null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (RuntimeException e) {
			Log.w(Log.Tag.MAIL, "contact look-up failed: " + e);
		}
		return -1;
	}

	/**
	 * @param aContext コンテキスト
	 * @param aContactId a contact id (negative: none)
	 * @param aMaxLength the most characters the watch shows
	 * @param aDeviceType the watch model
	 * @return the contact's name as the watch can show it (see
	 *         {@link #convertToDisplayString(String, DeviceType)}), cut to aMaxLength, or null
	 */
	public static String getDisplayStringFromContactId(Context aContext, long aContactId,
			int aMaxLength, DeviceType aDeviceType) {
		final String name = getContactDisplayName(aContext, aContactId);
		return name == null ? null
				: truncate(convertToDisplayString(name, aDeviceType), aMaxLength);
	}

	/**
	 * @param aContext コンテキスト
	 * @param aContactId a contact id (negative: none)
	 * @param aMaxLength the most characters the watch shows
	 * @param aDeviceType the watch model
	 * @return the contact's name unchanged, cut to aMaxLength, or null
	 */
	public static String getDisplayStringFromContactIdUnSubstitute(Context aContext,
			long aContactId, int aMaxLength, DeviceType aDeviceType) {
		final String name = getContactDisplayName(aContext, aContactId);
		return name == null ? null : truncate(name, aMaxLength);
	}

	private static String getContactDisplayName(Context aContext, long aContactId) {
		if (aContactId < 0) {
			return null;
		}
		final Uri uri = ContentUrisHolder.withAppendedId(aContactId);
		try (Cursor cursor = aContext.getContentResolver().query(uri,
				new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				final String name = cursor.getString(0);
				return TextUtils.isEmpty(name) ? null : name;
			}
		} catch (RuntimeException e) {
			Log.w(Log.Tag.MAIL, "contact name look-up failed: " + e);
		}
		return null;
	}

	/** Builds contact URIs. */
	private static final class ContentUrisHolder {
		static Uri withAppendedId(long aId) {
			return android.content.ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, aId);
		}
	}

	private static String truncate(String aText, int aMaxLength) {
		if (aMaxLength < 0 || aText.codePointCount(0, aText.length()) <= aMaxLength) {
			return aText;
		}
		return aText.substring(0, aText.offsetByCodePoints(0, aMaxLength));
	}

	/**
	 * Converts text to what the watch can show: printable ASCII stays, accented Latin letters
	 * lose their accents ("é" gives "e"), and any other character becomes the substitute
	 * character (see {@link #getIndexOfSubstituteChar(String, int)}).
	 * @param aText the text
	 * @param aDeviceType the watch model (every model has the same character set)
	 * @return the converted text ("" for null)
	 */
	public static String convertToDisplayString(String aText, DeviceType aDeviceType) {
		if (aText == null) {
			return "";
		}
		final String decomposed = Normalizer.normalize(aText, Normalizer.Form.NFD);
		final StringBuilder builder = new StringBuilder(decomposed.length());
		for (int i = 0; i < decomposed.length(); ) {
			final int codePoint = decomposed.codePointAt(i);
			i += Character.charCount(codePoint);
			if (Character.getType(codePoint) == Character.NON_SPACING_MARK) {
				continue;
			}
			builder.append(codePoint >= 0x20 && codePoint <= 0x7E ? (char) codePoint : SUBSTITUTE_CHAR);
		}
		return builder.toString();
	}

	/**
	 * @param aText text from {@link #convertToDisplayString(String, DeviceType)}
	 * @param aLength how many characters from the start to look at
	 * @return the index of the first substitute character among them, or -1
	 */
	public static int getIndexOfSubstituteChar(String aText, int aLength) {
		if (aText == null) {
			return -1;
		}
		final int index = aText.indexOf(SUBSTITUTE_CHAR);
		return (index >= 0 && index < aLength) ? index : -1;
	}

	/**
	 * @param aText text for the watch
	 * @param aMaxBytes the most bytes the watch takes
	 * @return the UTF-8 bytes of aText, cut before the character that would pass aMaxBytes
	 */
	public static byte[] getBytes(String aText, int aMaxBytes) {
		if (aText == null) {
			return new byte[0];
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < aText.length(); ) {
			final int codePoint = aText.codePointAt(i);
			final int count = Character.charCount(codePoint);
			final byte[] bytes = aText.substring(i, i + count).getBytes(StandardCharsets.UTF_8);
			if (out.size() + bytes.length > aMaxBytes) {
				break;
			}
			out.write(bytes, 0, bytes.length);
			i += count;
		}
		return out.toByteArray();
	}

	/**
	 * @param aDeviceType the watch model
	 * @return the input filters of the watch name field: at most the watch's name length, and
	 *         for the models with a limited name printable ASCII only
	 */
	public static InputFilter[] getWatchNameInputFilters(DeviceType aDeviceType) {
		final InputFilter length =
				new InputFilter.LengthFilter(RemoteCasioWatchFeaturesService.MAX_WATCH_NAME_LENGTH);
		if (aDeviceType == null || !aDeviceType.isLimitedWatchName()) {
			return new InputFilter[] {length};
		}
		final InputFilter ascii = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence aSource, int aStart, int aEnd, Spanned aDest,
					int aDstart, int aDend) {
				final StringBuilder kept = new StringBuilder(aEnd - aStart);
				for (int i = aStart; i < aEnd; i++) {
					final char c = aSource.charAt(i);
					if (c >= 0x20 && c <= 0x7E) {
						kept.append(c);
					}
				}
				// null keeps the input as it is.
				return kept.length() == aEnd - aStart ? null : kept.toString();
			}
		};
		return new InputFilter[] {ascii, length};
	}

	// ---- files and text ----

	/**
	 * @param aContext コンテキスト
	 * @param aPath path of a text file in the assets
	 * @return its UTF-8 text, or "" when it cannot be read
	 */
	public static String getAssetsText(Context aContext, String aPath) {
		try (InputStream in = aContext.getAssets().open(aPath)) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.w(Log.Tag.FILE, "cannot read asset " + aPath, e);
			return "";
		}
	}

	/**
	 * Copies a file, replacing the destination.
	 * @param aSource the file to copy
	 * @param aDestination the copy
	 * @throws IOException when reading or writing fails
	 */
	public static void copyFile(File aSource, File aDestination) throws IOException {
		try (InputStream in = new FileInputStream(aSource);
				OutputStream out = new FileOutputStream(aDestination)) {
			final byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
	}

	/**
	 * @param aName a sound name
	 * @return whether it is a URI (has a scheme, such as "content://") rather than a file name
	 */
	public static boolean isUri(String aName) {
		return aName != null && Uri.parse(aName).getScheme() != null;
	}

	/**
	 * @param aBytes bytes
	 * @return upper-case hex digits of the bytes without separators ("0A1B"), null for null
	 */
	public static String toHaxStringNoSpace(byte[] aBytes) {
		if (aBytes == null) {
			return null;
		}
		final StringBuilder builder = new StringBuilder(aBytes.length * 2);
		for (byte b : aBytes) {
			builder.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return builder.toString();
	}

	/**
	 * @param aText text
	 * @return the lower-case hex SHA-256 of its UTF-8 bytes, null for null
	 */
	public static String getSHA256(String aText) {
		if (aText == null) {
			return null;
		}
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(aText.getBytes(StandardCharsets.UTF_8));
			return toHaxStringNoSpace(digest).toLowerCase(Locale.US);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lower case by language-neutral rules (no Turkish dotless i), for filtering lists.
	 * @param aText text
	 * @return the lower-case text, "" for null
	 */
	public static String toLowerCase(String aText) {
		return aText == null ? "" : aText.toLowerCase(Locale.ROOT);
	}

	/**
	 * Reads a number typed by the user; a decimal comma counts as a decimal point.
	 * @param aText the typed text
	 * @return the number
	 * @throws NumberFormatException when it is no number
	 */
	public static float toFloatFrom(String aText) {
		if (aText == null) {
			throw new NumberFormatException("null");
		}
		return Float.parseFloat(aText.trim().replace(',', '.'));
	}

	/**
	 * @param aKilometers a distance or speed in kilometres
	 * @return the same in miles
	 */
	public static float toMileFromKilometer(float aKilometers) {
		return aKilometers / KILOMETERS_PER_MILE;
	}

	// ---- time zones ----

	/**
	 * @param aTimeZone a GMT offset text: "GMT+09:00", "+9", "-3:30", "GMT+0530", "GMT"
	 * @return the offset in minutes (540 for "GMT+09:00"); 0 for text that is no offset
	 */
	public static int getTimeZone(String aTimeZone) {
		final Matcher matcher = TIME_ZONE_PATTERN.matcher(aTimeZone == null ? "" : aTimeZone.trim());
		if (!matcher.matches() || matcher.group(1) == null) {
			return 0;
		}
		final int minutes = Integer.parseInt(matcher.group(2)) * 60
				+ (matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)));
		return "-".equals(matcher.group(1)) ? -minutes : minutes;
	}

	/**
	 * @param aMinutes an offset in minutes
	 * @return its GMT offset text, "GMT+09:00" for 540
	 */
	public static String getTimeZone(int aMinutes) {
		final int abs = Math.abs(aMinutes);
		return String.format(Locale.US, "GMT%s%02d:%02d", aMinutes < 0 ? "-" : "+", abs / 60, abs % 60);
	}

	// ---- images ----

	/**
	 * Blurs a bitmap in place with three box blur passes (close to a Gaussian blur). An
	 * ARGB_8888 bitmap is blurred even when it is immutable (as BitmapFactory decodes it), by
	 * copying its pixel buffer; a bitmap of another format only when it is mutable.
	 * @param aContext コンテキスト
	 * @param aBitmap the bitmap
	 * @param aRadius the blur radius in pixels
	 */
	public static void blurBitmap(Context aContext, Bitmap aBitmap, float aRadius) {
		final int radius = Math.round(aRadius);
		if (aBitmap == null || radius < 1) {
			return;
		}
		final int width = aBitmap.getWidth();
		final int height = aBitmap.getHeight();
		final int[] pixels = new int[width * height];
		final boolean direct = aBitmap.getConfig() == Bitmap.Config.ARGB_8888
				&& aBitmap.getRowBytes() == width * 4;
		if (direct) {
			// Four bytes per pixel; every byte lane is blurred alike, so the byte order of the
			// buffer does not matter.
			final IntBuffer buffer = IntBuffer.wrap(pixels);
			aBitmap.copyPixelsToBuffer(buffer);
		} else if (aBitmap.isMutable()) {
			aBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		} else {
			return;
		}
		final int[] work = new int[width * height];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, work, width, height, radius, true);
			boxBlur(work, pixels, width, height, radius, false);
		}
		if (direct) {
			aBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
		} else {
			aBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
	}

	/**
	 * One box blur pass along rows (aHorizontal) or columns, from aIn into aOut; edge pixels
	 * repeat beyond the border.
	 */
	private static void boxBlur(int[] aIn, int[] aOut, int aWidth, int aHeight, int aRadius,
			boolean aHorizontal) {
		final int lines = aHorizontal ? aHeight : aWidth;
		final int length = aHorizontal ? aWidth : aHeight;
		final int window = aRadius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			long a = 0, r = 0, g = 0, b = 0;
			for (int k = -aRadius; k <= aRadius; k++) {
				final int p = aIn[index(line, clamp(k, length), aWidth, aHorizontal)];
				a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
			}
			for (int pos = 0; pos < length; pos++) {
				aOut[index(line, pos, aWidth, aHorizontal)] = (int) ((a / window) << 24
						| (r / window) << 16 | (g / window) << 8 | (b / window));
				final int outgoing = aIn[index(line, clamp(pos - aRadius, length), aWidth, aHorizontal)];
				final int incoming = aIn[index(line, clamp(pos + aRadius + 1, length), aWidth, aHorizontal)];
				a += (incoming >>> 24) - (outgoing >>> 24);
				r += ((incoming >> 16) & 0xFF) - ((outgoing >> 16) & 0xFF);
				g += ((incoming >> 8) & 0xFF) - ((outgoing >> 8) & 0xFF);
				b += (incoming & 0xFF) - (outgoing & 0xFF);
			}
		}
	}

	private static int clamp(int aPos, int aLength) {
		return aPos < 0 ? 0 : (aPos >= aLength ? aLength - 1 : aPos);
	}

	private static int index(int aLine, int aPos, int aWidth, boolean aHorizontal) {
		return aHorizontal ? aLine * aWidth + aPos : aPos * aWidth + aLine;
	}
}
