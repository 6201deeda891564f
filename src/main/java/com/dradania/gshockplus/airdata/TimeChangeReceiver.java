/*
 * Reacts to any broadcast delivered to it by asking ServerCheckService to recheck its air data
 * schedule, so a clock or zone change can start an upload or set a new alarm.
 */
package com.dradania.gshockplus.airdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradania.gshockplus.util.Log;

/**
 * The receiver of time and time zone changed.
 * 
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context aContext, Intent aIntent) {

        String action = aIntent == null ? null : aIntent.getAction();
        Log.d(Log.Tag.OTHER, "TimeChangeReceiver#onReceive() action=" + action);

        ServerCheckService.checkAccessTime(aContext);
    }

}
