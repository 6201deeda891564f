/*
 * Gathers the watch's analytics bytes plus phone, watch, app and home-city details, and sends them
 * to AWS Kinesis Firehose, to Adobe, or to both, on one background thread. The constructor reads
 * the two service flags once from the app config. Each send queues a task that builds one
 * OtherData snapshot and passes it first to sendAWS and then to sendAdobe. The AWS path is further
 * gated by the privacy setting and by required fields, while the Adobe path checks only its config
 * flag. close stops the executor, so send must not be called after it.
 */
package com.dradania.gshockplus.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;
import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.application.GshockplusConfig;
import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.CityReaderWriter;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 時計のGA情報送信クラス
 */
public class WatchGoogleAnalyticsDataSender {
    /**
     * AWSプロバイダリージョン
     */
    private static final Regions AWS_PROVIDER_REGION = Regions.AP_NORTHEAST_1;

    /**
     * AWSレコーダープロバイダリージョン
     */
    private static final Regions AWS_RECORDER_REGION = Regions.US_WEST_2;

    /**
     * AWSプール
     */
    private static final String AWS_POOL = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /**
     * AWSストリーム
     */
    private static final String AWS_STREAM = "app-to-log";

    /**
     * GATTクライアントサービス
     */
    private final GattClientService mGattClientService;

    /**
     * エグゼキュータ
     */
    private final ExecutorService mExecutor;

    /**
     * AWSでのGA送信をするかどうか
     */
    private final boolean mIsEnableAWS;

    /**
     * AdobeでのGA送信をするかどうか
     */
    private final boolean mIsEnableAdobe;

    /**
     * コンストラクタ
     * @param gattClientService GATTクライアントサービス
     */
    public WatchGoogleAnalyticsDataSender(GattClientService gattClientService) {
        mGattClientService = gattClientService;
        // A single-thread executor keeps the network work off the caller's thread and runs queued
        // sends one at a time, in submission order.
        mExecutor = Executors.newSingleThreadExecutor();

        // The flags are read once here and stay fixed for the life of this sender. The cast
        // assumes the service's application object is a GshockplusApplicationBase.
        GshockplusConfig config = ((GshockplusApplicationBase) gattClientService.getApplicationContext()).getConfig();
        mIsEnableAWS = config.mEnableAWSAnalytics;
        mIsEnableAdobe = config.mEnableAdobeAnalytics;
    }

    /**
     * クローズ処理
     */
    public void close() {
        // shutdown lets tasks already queued finish but refuses new ones, so a send made after
        // close would throw RejectedExecutionException from execute.
        mExecutor.shutdown();
    }

    /**
     * AWSでのGA情報送信を有効にするかどうかのチェック
     * @return true有効
     */
    private boolean isEnableSendAWSAnalytics() {
        // Unlike the config flags, this is read on every AWS send, so a privacy change takes
        // effect for the next queued task.
        return PrivacySettings.isEnableSendAWSAnalytics(mGattClientService);
    }

    /**
     * GA情報送信開始
     * @param info 時計のGA情報
     * @param watchInfo 時計の情報
     */
    public void send(final WatchGoogleAnalyticsInfo info, final WatchInfo watchInfo) {
        // A null watchInfo drops the send silently, because the identifier and model name come
        // from it; info itself is not checked.
        if(watchInfo == null) {
            return;
        }
        // When both services are disabled, nothing is queued and no OtherData is built.
        if(mIsEnableAWS || mIsEnableAdobe) {
            // 非同期で行う
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // その他の情報を取得
                    OtherData otherData = getOtherData(watchInfo);
                    // AWSの方へGA情報を送信する
                    try {
                        // Only AmazonClientException is caught, so an AWS failure of that kind
                        // still lets the Adobe send run; any other runtime exception ends the task
                        // before sendAdobe.
                        sendAWS(info, otherData);
                    } catch(AmazonClientException e) {
                        Log.w(Log.Tag.OTHER, "catch:", e);
                    }
                    // Adobeの方へGA情報を送信する
                    sendAdobe(info, otherData);
                }
            });
        }
    }

    /**
     * GA情報送信以外の情報を取得
     * @param watchInfo 時計の情報
     * @return GA情報送信以外の情報
     */
    private OtherData getOtherData(WatchInfo watchInfo) {
        // One UTC instant is used for both sent_date and the summer-time decision below, so the
        // two always agree.
        Calendar nowCalendar = TimeCorrectInfo.getInstance().currentCalendarUTC();

        OtherData otherData = new OtherData();

        // スマホ関連情報
        TelephonyManager tm = (TelephonyManager) mGattClientService.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is read only while the SIM is ready; otherwise it stays null and the
        // key is left out of both payloads.
        if(tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            otherData.mPLMNCountrySmartphone = tm.getSimOperator();
        }
        otherData.mBrandSmartphone = Build.BRAND;
        otherData.mManufactureSmartphone = Build.MANUFACTURER;
        otherData.mHwMachineSmartphone = Build.MODEL;
        otherData.mOsversionSmartphone = Build.VERSION.RELEASE;

        otherData.mSentDate = Analytics.getDateString(nowCalendar);
        otherData.mIdentifier = watchInfo.getDevice().getAddress();
        otherData.mModelName = watchInfo.getDeviceName();

        otherData.mAppId = RemoteCasioWatchFeaturesService.getAppInfoAppId(mGattClientService);

        otherData.mFirstTimeBootDate = GshockplusPrefs.getFirstTimeBootDate(mGattClientService);

        // 設定している都市情報から選択都市IDを取得
        DSTCityInfo city = CityReaderWriter.getHTCity(mGattClientService);
        // With no home-time city set, the city number and timezone stay null, which makes sendAWS
        // skip the record; Adobe does not use these two fields.
        if(city != null) {
            CityInfo cityInfo = city.getCityInfo();

            otherData.mHtCityNum = String.valueOf(cityInfo.getCityNo());

            // タイムゾーンの時間として分を設定する
            boolean isSummerTime = city.isSummerTime(nowCalendar.getTimeInMillis(), null);
            // The DST offset is added only while summer time is in effect: a base of 60 with a DST
            // diff of 60 gives "120" in summer and "60" outside it.
            otherData.mTimezoneMinute = String.valueOf(cityInfo.getTimeZone(null) + (isSummerTime ? cityInfo.getDstDiff(null) : 0));
        }

        return otherData;
    }

    /**
     * AWSへのGA情報送信
     * @param info 時計のGA情報
     * @param otherData GA情報送信以外の情報
     */
    private void sendAWS(WatchGoogleAnalyticsInfo info, OtherData otherData) {
        // The config gate comes first, so a disabled service does no privacy or field checks.
        if(!mIsEnableAWS) {
            Log.d(Log.Tag.OTHER, "AWS cannot save and submit records. setting is false.");
            return;
        }
        // プライバシー設定のチェック
        if(!isEnableSendAWSAnalytics()) {
            Log.d(Log.Tag.OTHER, "AWS cannot save and submit records. private settings is false.");
            return;
        }

        // 必須情報をチェック
        if(otherData.mFirstTimeBootDate == null || otherData.mHtCityNum == null || otherData.mTimezoneMinute == null) {
            Log.d(Log.Tag.OTHER, "AWS cannot send. firstTimeBootDate=" + otherData.mFirstTimeBootDate
                    + ", htCityNum=" + otherData.mHtCityNum
                    + ", timezoneMinute=" + otherData.mTimezoneMinute);
            return;
        }

        // キャッシュディレクトリを取得
        File cacheDir = mGattClientService.getCacheDir();

        // AWSのプロバイダ作成
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(mGattClientService, AWS_POOL, AWS_PROVIDER_REGION);
        // AWSのレコーダー作成
        KinesisFirehoseRecorder kinesisRecorder = new KinesisFirehoseRecorder(cacheDir, AWS_RECORDER_REGION, credentialsProvider);
        // ID取得
        String identityId = credentialsProvider.getIdentityId();
        Log.d(Log.Tag.OTHER, "AWS data sender identityId=" + identityId);
        // Without a Cognito identity the record is neither saved nor submitted; the provider and
        // recorder are rebuilt on every call, with nothing cached in this object.
        if(identityId == null) {
            // ID取得できない場合はなにもしない
            return;
        }

        // 送信するデータの作成
        JSONObject jsonData = new JSONObject();
        // Every key is added to a fresh object, so accumulate acts like put here. A JSONException
        // skips saving and submitting the whole record.
        try {
            // GA情報を設定
            info.getAWSJSONData(jsonData);
            // スマホの情報を設定
            if(otherData.mPLMNCountrySmartphone != null) {
                jsonData.accumulate("PLMN_country_smartphone", otherData.mPLMNCountrySmartphone);
            }
            jsonData.accumulate("brand_smartphone", otherData.mBrandSmartphone);
            jsonData.accumulate("manufacture_smartphone", otherData.mManufactureSmartphone);
            jsonData.accumulate("hw_machine_smartphone", otherData.mHwMachineSmartphone);
            jsonData.accumulate("osversion_smartphone", otherData.mOsversionSmartphone);

            // その他の情報
            jsonData.accumulate("sent_date", otherData.mSentDate);
            // The watch address and app ID are passed through SHA-256 before going into the AWS
            // record.
            jsonData.accumulate("identifier", GshockplusUtil.getSHA256(otherData.mIdentifier));
            jsonData.accumulate("model_name", otherData.mModelName);
            jsonData.accumulate("app_id", GshockplusUtil.getSHA256(otherData.mAppId));
            jsonData.accumulate("first_time_boot_date", otherData.mFirstTimeBootDate);
            jsonData.accumulate("ht_city_num", otherData.mHtCityNum);
            jsonData.accumulate("timezone_minute", otherData.mTimezoneMinute);

            // 送信データ
            String data = jsonData.toString(2);
            Log.d(Log.Tag.OTHER, "AWS GA: " + data);

            // 送信データを設定
            kinesisRecorder.saveRecord(data, AWS_STREAM);
            // 送信
            kinesisRecorder.submitAllRecords();
        } catch(JSONException e) {
            Log.w(Log.Tag.OTHER, "catch:", e);
        }
    }

    /**
     * AdobeへのGA情報送信
     * @param info 時計のGA情報
     * @param otherData GA情報送信以外の情報
     */
    private void sendAdobe(WatchGoogleAnalyticsInfo info, OtherData otherData) {
        // Adobe is gated only by its config flag; no privacy check or required-field check applies
        // on this path.
        if(!mIsEnableAdobe) {
            Log.d(Log.Tag.OTHER, "Adobe cannot save and submit records. setting is false.");
            return;
        }

        // Adobeへ送信するためのマップを作成
        Map<String, Object> map = new HashMap<>();

        // 時計のGA情報を追加
        info.getAdobeMapData(map);

        // スマホの情報を追加
        if(otherData.mPLMNCountrySmartphone != null) {
            // As on the AWS path, the operator key is omitted rather than sent as null.
            map.put("PLMN_country_smartphone", otherData.mPLMNCountrySmartphone);
        }
        map.put("brand_smartphone", otherData.mBrandSmartphone);
        map.put("manufacture_smartphone", otherData.mManufactureSmartphone);
        map.put("hw_machine_smartphone", otherData.mHwMachineSmartphone);
        map.put("osversion_smartphone", otherData.mOsversionSmartphone);

        // その他の情報を追加
        map.put("sent_date", otherData.mSentDate);
        // Identifier and app ID go into this map unhashed, and the map carries no boot date, city
        // or timezone fields.
        map.put("identifier", otherData.mIdentifier);
        map.put("model_name", otherData.mModelName);
        map.put("app_id", otherData.mAppId);

        // Adobe送信
        Analytics analytics = ((GshockplusApplicationBase) mGattClientService.getApplicationContext()).getAnalytics();
        // The map is sent under the WATCH_DATA action through the application's shared Analytics
        // instance.
        analytics.sendAdobeTrackAction(Analytics.AdobeAction.WATCH_DATA, map);
    }

    /**
     * GA情報送信以外の情報クラス
     */
    private static class OtherData {
        /**
         * Every field starts null; fields left unset either drop a key or block the AWS send.
         */
        private String mPLMNCountrySmartphone = null; /* SIMの国コード(MCC)+事業者コード(MNC) */
        private String mBrandSmartphone = null; /* デバイスのブランド */
        private String mManufactureSmartphone = null; /* デバイスの製造元(製造会社) */
        private String mHwMachineSmartphone = null; /* デバイス名 */
        private String mOsversionSmartphone = null; /* OSバージョン */
        private String mSentDate = null; /* 送信日時(UTC) */
        private String mIdentifier = null; /* 時計のBLE Macアドレス */
        private String mModelName = null; /* 時計のデバイス名 */
        private String mAppId = null; /* App ID */
        private String mFirstTimeBootDate = null; /* APPが初めて起動したときの日時 */
        private String mHtCityNum = null; /* 選択都市ID */
        private String mTimezoneMinute = null; /* タイムゾーンの時間 */
    }
}
