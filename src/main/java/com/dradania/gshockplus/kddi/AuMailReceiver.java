/*
 * Relays a new-mail broadcast to GattClientService. onReceive copies the sender address, sender
 * name, subject and date extras unchanged into an explicit service intent with a fixed action,
 * then starts it through GshockplusUtil.startService.
 */
package com.dradania.gshockplus.kddi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

public class AuMailReceiver extends BroadcastReceiver {
    /**
     * These extra keys are shared by the incoming broadcast and the outgoing service intent;
     * AuMailServer reads the same key strings for address and name.
     */
    public static final String EXTRA_ADDRESS = "fromAddress";
    public static final String EXTRA_NAME = "fromName";
    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_DATE = "date";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The action is only logged, so every intent reaching this receiver is relayed.
        String action = intent.getAction();
        Log.d(Log.Tag.USER, "Receive intent. action=" + action);

        String fromAddress = intent.getStringExtra(EXTRA_ADDRESS);
        String fromName = intent.getStringExtra(EXTRA_NAME);
        String subject = intent.getStringExtra(EXTRA_SUBJECT);
        // A missing date becomes -1 and is forwarded as is; missing string extras are forwarded as
        // null.
        long date = intent.getLongExtra(EXTRA_DATE, -1L);

        // Notify GattClientService of new mail.
        Intent serviceIntent = new Intent("com.dradania.gshockplus.intent.action.REQUEST_NOTIFICATION_AU_MAIL", null,
                context, GattClientService.class);
        serviceIntent.putExtra(EXTRA_ADDRESS, fromAddress);
        serviceIntent.putExtra(EXTRA_NAME, fromName);
        serviceIntent.putExtra(EXTRA_SUBJECT, subject);
        serviceIntent.putExtra(EXTRA_DATE, date);
        GshockplusUtil.startService(context, serviceIntent);
    }
}
