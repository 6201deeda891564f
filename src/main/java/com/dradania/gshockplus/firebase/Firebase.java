package com.dradania.gshockplus.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dradania.gshockplus.analytics.WatchidRequestedToDeleteItem;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.IOnResultCallback;
import com.dradania.gshockplus.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Firebase side, kept on the device: config values (read like Remote Config, a missing
 * key giving false or 0), the analytics collection switch, and the list of watch ids whose
 * collected data is to be deleted (WatchidRequestedToDeleteItem records). Nothing is sent.
 */
public class Firebase {
    private static final String PREFS_CONFIG = "firebase_config";
    private static final String PREFS_STATE = "firebase_state";
    private static final String KEY_ANALYTICS_COLLECTION = "analytics_collection_enabled";
    private static final String KEY_WATCHID_REQUESTED_TO_DELETE = "watchid_requested_to_delete";

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Firebase(Context aContext) {
        mContext = aContext.getApplicationContext() != null ? aContext.getApplicationContext() : aContext;
    }

    /** A boolean config value; false when the key is not set. */
    public boolean getBoolean(String aKey) {
        String value = getConfig().getString(aKey, null);
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    /** A number config value; 0 when the key is not set or not a number. */
    public long getLong(String aKey) {
        String value = getConfig().getString(aKey, null);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Log.w(Log.Tag.OTHER, "Firebase config " + aKey + " is not a number: " + value);
            return 0L;
        }
    }

    /** Turns analytics collection on or off (follows the privacy setting). */
    public void setAnalyticsCollectionEnabled(boolean aEnabled) {
        getState().edit().putBoolean(KEY_ANALYTICS_COLLECTION, aEnabled).apply();
        Log.d(Log.Tag.OTHER, "Firebase analytics collection=" + aEnabled);
    }

    /**
     * Records a request to delete the data collected for a watch id, then tells the callback on
     * the main thread whether it was recorded. A watch without an id has nothing to delete.
     */
    public void requestDeleteWatchidData(String aWatchId, final IOnResultCallback aCallback) {
        boolean success = true;
        if (!TextUtils.isEmpty(aWatchId)) {
            WatchidRequestedToDeleteItem item =
                    new WatchidRequestedToDeleteItem(aWatchId, TimeCorrectInfo.getInstance().currentTimeMillis());
            success = addRequest(item);
            Log.d(Log.Tag.OTHER, "Firebase requestDeleteWatchidData " + item + ", result=" + success);
        }
        final boolean result = success;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (aCallback != null) {
                    aCallback.onResult(result);
                }
            }
        });
    }

    private synchronized boolean addRequest(WatchidRequestedToDeleteItem aItem) {
        try {
            JSONArray requests = new JSONArray(getState().getString(KEY_WATCHID_REQUESTED_TO_DELETE, "[]"));
            JSONObject record = new JSONObject();
            record.put("v01", aItem.v01);
            record.put("v02", aItem.v02);
            requests.put(record);
            return getState().edit().putString(KEY_WATCHID_REQUESTED_TO_DELETE, requests.toString()).commit();
        } catch (JSONException e) {
            Log.w(Log.Tag.OTHER, "catch:", e);
            return false;
        }
    }

    private SharedPreferences getConfig() {
        return mContext.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE);
    }

    private SharedPreferences getState() {
        return mContext.getSharedPreferences(PREFS_STATE, Context.MODE_PRIVATE);
    }
}
