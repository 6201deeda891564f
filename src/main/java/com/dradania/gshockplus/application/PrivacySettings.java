/*
 * Keeps the user's privacy consent in preferences and applies it to the analytics back ends.
 * getSettings first compares the stored settings version with VERSION and clears the answered flag
 * on a mismatch, then reads the four flags. setSettings has two branches. If the mandatory item is
 * on, it applies the optional flags to Firebase and the Adobe tracker at once. If it is off, it
 * runs an asynchronous chain that checks the network, runs the AWS step and then deletes Firebase
 * data for each paired watch in turn, and it wipes local data only if that chain succeeds. Both
 * branches end in finishSettings, which writes the flags only on success and always passes the
 * result to the caller's callback.
 */
package com.dradania.gshockplus.application;

import android.content.Context;

import com.dradania.gshockplus.airdata.FileUploader;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.firebase.Firebase;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.IOnResultCallback;
import com.dradania.gshockplus.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * プライバシーの設定を管理します
 */
public class PrivacySettings {

	/** コンストラクタ */
	private PrivacySettings() {
	}

	/** プライバシー設定のバージョン */
	private static final int VERSION = 3;

	/** 設定を管理するクラス */
	public static class Settings {
		/** 回答済みフラグ */
		public boolean mIsAnswered;
		/** 必須項目が許可されているか */
		public boolean mMandatory;
		/** オプション項目(Google Analytics)が許可されているか */
		public boolean mOptionGoogleAnalytics;
		/**
		 * Whether the optional Adobe Analytics item is allowed; setSettings feeds it to the Adobe
		 * privacy tracker when the mandatory item is on.
		 */
		public boolean mOptionAdobeAnalytics;

		@Override
		public String toString() {
			// Logged by setSettings and finishSettings; the answered flag is not part of the text.
			return "{Mandatory=" + mMandatory + 
					", GoogleAnalytics=" + mOptionGoogleAnalytics +
					", AdobeAnalytics=" + mOptionAdobeAnalytics + "}";
		}
		
	}

	/**
	 * 設定を取得
	 *
	 * @param aContext コンテキスト
	 * @return 設定
	 */
	public static Settings getSettings(Context aContext) {
		// バージョン確認
		if (GshockplusPrefs.getPrivacySettingVersion(aContext) != VERSION) {
			// A stored version other than 3 clears only the answered flag, so the question is
			// asked again; the stored permission flags keep their values.
			GshockplusPrefs.setPrivacySettingAnswered(aContext, false);
			// Storing the current version at once means the reset happens a single time, not on
			// every later call.
			GshockplusPrefs.setPrivacySettingVersion(aContext, VERSION);
		}

		Settings settings = new Settings();
		// Read after the version check so that a reset made just above is already visible in the
		// result.
		settings.mIsAnswered = GshockplusPrefs.isPrivacySettingAnswered(aContext);
		settings.mMandatory = isEnableMandatorySettings(aContext);
		settings.mOptionGoogleAnalytics = isEnableOptionGoogleAnalyticsSettings(aContext);
		settings.mOptionAdobeAnalytics = isEnableOptionAdobeAnalyticsSettings(aContext);

		//設定を返す
		return settings;
	}

	/**
	 * 必須項目が許可されているか
	 * @param aContext コンテキスト
	 * @return 許可状態
	 */
	private static boolean isEnableMandatorySettings(Context aContext) {
		// Passes false as the default, so a preference that was never written reads as not
		// allowed; the two optional readers below do the same.
		return GshockplusPrefs.isEnablePrivacySettingMandatory(aContext, false);
	}

	/**
	 * オプション項目(Google Analytics)が許可されているか
	 * @param aContext コンテキスト
	 * @return 許可状態
	 */
	private static boolean isEnableOptionGoogleAnalyticsSettings(Context aContext) {
		return GshockplusPrefs.isEnablePrivacySettingOptionGoogleAnalytics(aContext, false);
	}

	/**
	 * オプション項目(Adobe Analytics)が許可されているか
	 * @param aContext コンテキスト
	 * @return 許可状態
	 */
	private static boolean isEnableOptionAdobeAnalyticsSettings(Context aContext) {
		return GshockplusPrefs.isEnablePrivacySettingOptionAdobeAnalytics(aContext, false);
	}

	/**
	 * 設定を保存
	 *
	 * @param aService サービス
	 * @param aSettings 設定
	 * @param aCallback コールバック
	 */
	public static void setSettings(final GattClientService aService, final Settings aSettings, final IOnResultCallback aCallback) {
		Log.d(Log.Tag.OTHER,"PrivacySettings setSettings() settings=" + aSettings);
		// Turning the mandatory item off withdraws consent: server data must be deleted first, and
		// local data is wiped only after that succeeds.
		if(!aSettings.mMandatory) {
			//必須項目がOFFの場合
			// サーバーにあるデータを削除要求する。
			deleteRequestForServerData(aService, new IOnResultCallback() {
				@Override
				public void onResult(boolean aSuccess) {
					// On failure no local data is deleted and finishSettings writes no preference,
					// so the previous settings stay in force.
					if(aSuccess) {
						//ライブラリ取得データを削除する
						((GshockplusApplicationBase)aService.getApplicationContext()).getAnalytics().setEnableAdobePrivacyTracker(false);
						// This also clears all preferences. finishSettings then writes the new
						// flags back, and the answered flag ends up false because it takes the
						// mandatory value.
						deleteLibraryAllData(aService);
					}
					finishSettings(aService, aSettings, aCallback, aSuccess);
				}
			});
		} else {
			//必須項目がＯＮの場合
			Firebase firebase = ((GshockplusApplicationBase)aService.getApplicationContext()).getFirebase();
			// With no Firebase instance only the Adobe tracker is updated, and the save still
			// succeeds.
			if(firebase != null) {
				firebase.setAnalyticsCollectionEnabled(aSettings.mOptionGoogleAnalytics);
			}

			((GshockplusApplicationBase)aService.getApplicationContext()).getAnalytics().setEnableAdobePrivacyTracker(aSettings.mOptionAdobeAnalytics);

			// Nothing asynchronous happens on this branch, so it always reports success.
			finishSettings(aService, aSettings, aCallback, true);
		}
	}

	/**
	 * Writes the four preferences only when aSuccess is true, then calls aCallback in both cases;
	 * aCallback is used without a null check, so it must be non-null.
	 */
	private static void finishSettings(Context aContext, Settings aSettings, IOnResultCallback aCallback, boolean aSuccess) {
		Log.d(Log.Tag.OTHER,"PrivacySettings finishSetting() settings=" + aSettings + ", aSuccess=" + aSuccess);

		if(aSuccess) {
			// The answered flag takes the mandatory value, so saving with mandatory off leaves the
			// settings unanswered and getSettings then reports mIsAnswered false.
			GshockplusPrefs.setPrivacySettingAnswered(aContext, aSettings.mMandatory);
			GshockplusPrefs.setEnablePrivacySettingMandatory(aContext, aSettings.mMandatory);
			GshockplusPrefs.setEnablePrivacySettingOptionGoogleAnalytics(aContext, aSettings.mOptionGoogleAnalytics);
			GshockplusPrefs.setEnablePrivacySettingOptionAdobeAnalytics(aContext, aSettings.mOptionAdobeAnalytics);
		}
		aCallback.onResult(aSuccess);
	}


	/**
	 * Google Analyticsのデータ送信が有効か？
	 *
	 * @param aContext コンテキスト
	 * @return true:有効、false:無効
	 */
	public static boolean isEnableSendGoogleAnalytics(Context aContext) {
		// Follows the stored optional Google flag alone, whatever the mandatory flag holds.
		return isEnableOptionGoogleAnalyticsSettings(aContext);
	}

	/**
	 * AWSのデータ送信が有効か？
	 *
	 * @param aContext コンテキスト
	 * @return true:有効、false:無効
	 */
	public static boolean isEnableSendAWSAnalytics(Context aContext) {
		// AWS sending is tied to the mandatory item, not to an optional one.
		return isEnableMandatorySettings(aContext);
	}

	/**
	 * Firebaseのデータ送信が有効か？
	 *
	 * @param aContext コンテキスト
	 * @return true:有効、false:無効
	 */
	public static boolean isEnableSendFirebase(Context aContext) {
		// Firebase sending also follows the mandatory flag, while its analytics collection is
		// switched in setSettings by the Google option.
		return isEnableMandatorySettings(aContext);
	}

	/**
	 * Adobe Analyticsのデータ送信が有効か？
	 *
	 * @param aContext コンテキスト
	 * @return true:有効、false:無効
	 */
	public static boolean isEnableSendAdobeAnalytics(Context aContext) {
		return isEnableOptionAdobeAnalyticsSettings(aContext);
	}

	/**
	 * ライブラリが保持する情報をすべて削除する
	 *
	 * @param aContext コンテキスト
	 */
	private static void deleteLibraryAllData(Context aContext) {
		//　DBに登録された情報を削除する
		((GshockplusApplicationBase)aContext.getApplicationContext()).deleteDBData();
		
		// シェアードプリファレンスデータを削除する
		GshockplusPrefs.deleteAllData(aContext);
		
		//ファイルアップローダーのデータを削除する
		FileUploader.deleteAllData(aContext);
	}

	/**
	 * サーバにあるデータを削除する
	 *
	 * @param aService サービス
	 * @param aCallback コールバック
	 */
	private static void deleteRequestForServerData(final GattClientService aService, final IOnResultCallback aCallback) {
		// The paired-watch history supplies the watches whose server data is deleted.
		final GshockplusApplicationBase application = (GshockplusApplicationBase)aService.getApplicationContext();
		final List<WatchInfo> watchInfoList = application.getDBHelper().getPairedWatchHistoryInfoList();
		Log.d(Log.Tag.OTHER,"deleteRequestForServerData() size=" + watchInfoList.size());
		// The network is checked only when there are watches. With an empty list the chain runs
		// offline and ends in success, because the Firebase loop has nothing to send.
		if(!watchInfoList.isEmpty()) {
			// ネットワークの接続をチェックします
			if(!GshockplusUtil.isEnableNetwork(aService)) {
				aCallback.onResult(false);
				return;
			}
		}

		// The Firebase step below takes a fresh iterator from the list, so it walks every watch
		// from the first, whatever happens to this one.
		deleteAWSServerData(aService, watchInfoList.iterator(), new IOnResultCallback() {
			@Override
			public void onResult(boolean aSuccess) {
				if(aSuccess) {
					// Firebaseで削除リクエストを出す
					final Firebase firebase = application.getFirebase();

					// Without Firebase the server-side request still counts as successful.
					if(firebase == null) {
						Log.d(Log.Tag.OTHER,"deleteRequestForServerData() firebase is null.");
						aCallback.onResult(true);
					}
					else {
						deleteFirebaseServerData(firebase, watchInfoList.iterator(), aCallback);
					}
				}
				else {
					aCallback.onResult(false);
				}
			}
		});
	}
	
	private static void deleteAWSServerData(GattClientService aGattClientService, Iterator<WatchInfo> aIterator, IOnResultCallback aCallback) {
		// AWS側の削除は行わず、常に成功を返す
		aCallback.onResult(true);
	}
	
	/**
	 * Deletes one watch at a time: each request's callback starts the next one, so requests never
	 * overlap. The first failure stops the walk and reports false, and the remaining watches are
	 * not sent. Example: with three watches where the second fails, two requests are made and the
	 * result is false.
	 */
	private static void deleteFirebaseServerData(final Firebase aFirebase, final Iterator<WatchInfo> iterator, final IOnResultCallback aCallback) {
		if(iterator.hasNext()) {
			final WatchInfo watchInfo = iterator.next();
			
			aFirebase.requestDeleteWatchidData(watchInfo.getWatchIdForCollectLog(), new IOnResultCallback() {
				@Override
				public void onResult(boolean aSuccess) {
					Log.d(Log.Tag.OTHER,"deleteFirebaseServerData() device=" + watchInfo.getDevice() + ", result=" + aSuccess);
					if(aSuccess) {
						deleteFirebaseServerData(aFirebase, iterator, aCallback);
					}
					else {
						aCallback.onResult(false);
					}
				}
			});
		}
		else {
			// terminate
			aCallback.onResult(true);
		}
	}
	
}
