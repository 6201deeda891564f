package com.dradania.gshockplus.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.dradania.gshockplus.util.IOnResultCallback;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local Firebase store: config values and watch-id delete requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseTest {

    @Test
    public void configValuesAndDeleteRequests() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Firebase firebase = new Firebase(context);
        assertFalse(firebase.getBoolean("accurate_time_collect_enabled"));
        assertEquals(0L, firebase.getLong("accurate_time_collect_delay"));
        context.getSharedPreferences("firebase_config", Context.MODE_PRIVATE).edit()
                .putString("accurate_time_collect_enabled", "true")
                .putString("accurate_time_collect_delay", "3600").commit();
        assertTrue(firebase.getBoolean("accurate_time_collect_enabled"));
        assertEquals(3600L, firebase.getLong("accurate_time_collect_delay"));

        final boolean[] result = new boolean[1];
        firebase.requestDeleteWatchidData("ABC123", new IOnResultCallback() {
            @Override
            public void onResult(boolean aResult) {
                result[0] = aResult;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result[0]);
        JSONArray requests = new JSONArray(context.getSharedPreferences("firebase_state", Context.MODE_PRIVATE)
                .getString("watchid_requested_to_delete", "[]"));
        assertEquals(1, requests.length());
        assertEquals("ABC123", requests.getJSONObject(0).getString("v01"));
    }
}
