/*
 * Every broadcast delivered here, whatever its action, starts GattClientService with that action
 * copied onto the service intent, and GshockplusUtil.startService performs the start.
 */
package com.dradania.gshockplus.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, GattClientService.class);
		service.setAction(intent.getAction());

		GshockplusUtil.startService(context, service);
	}
}
