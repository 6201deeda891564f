/*
 * Hub for re-pairing help that picks one of two layouts from EXTRA_USE_PAIRING_DEVICE. The
 * pairing-device layout wires buttons for watch-side pairing help, the system Bluetooth settings
 * and app-side pairing help. The other layout wires only the app-side button. An optional
 * BluetoothDevice extra is read at tap time and passed on, so the follow-up screens can narrow
 * their content to that watch.
 */
package com.dradania.watchplus.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

public class HelpRepairingActivity extends CasioplusActivityBase {
    public HelpRepairingActivity() {
        super(ScreenType.HELP_REPAIRING);
    }


    /**
     * One listener serves all three buttons; only the app pairing button is wired in both layouts.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_help_clear_watch_pairing:
                    startHelpClearWatchPairingActivity();
                    break;
                case R.id.button_help_clear_phone_pairing:
                    // Opens the system Bluetooth settings, where the phone's own pairing record is
                    // removed.
                    startActivityUnMultiple(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    break;
                case R.id.button_help_app_pairing:
                    startHelpClearAppPairingActivity();
                    break;
            }
        }
    };

    public static final String EXTRA_BLUETOOTH_DEVICE = "extra_bluetooth_device";
    public static final String EXTRA_TITLE_RES = "extra_title_res";
    public static final String EXTRA_USE_PAIRING_DEVICE = "extra_use_pairing_device";
    /**
     * Only read when EXTRA_USE_PAIRING_DEVICE is true; it switches the title, caption and
     * description to deletion wording.
     */
    public static final String EXTRA_START_FROM_DELETE_PAIRING = "extra_start_from_delete_pairing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to false, so an intent without this extra gets the layout without the
        // pairing-device steps.
        boolean usePairingDevice = intent.getBooleanExtra(EXTRA_USE_PAIRING_DEVICE, false);
        if (usePairingDevice) {
            setContentView(R.layout.activity_help_repairing_with_pairing);
            //ペアリング削除時に表示する場合のみテキストを一部変更
            boolean deletePairingFlg = intent.getBooleanExtra(EXTRA_START_FROM_DELETE_PAIRING, false);
            if (deletePairingFlg) {
                setTitle(R.string.delete_registration);
                TextView repairingCaption = (TextView) findViewById(R.id.text_help_repairing_caption);
                repairingCaption.setText(R.string.delete_registration);
                TextView repairingDesc = (TextView) findViewById(R.id.repairing_desc);
                repairingDesc.setText(R.string.clear_pairing_three_places);
            }
        } else {
            setContentView(R.layout.activity_help_repairing_without_pairing);
        }

        // The watch and phone buttons are wired only for the pairing-device layout.
        if (usePairingDevice) {
            findViewById(R.id.button_help_clear_watch_pairing).setOnClickListener(mOnClickListener);
            findViewById(R.id.button_help_clear_phone_pairing).setOnClickListener(mOnClickListener);
        }

        findViewById(R.id.button_help_app_pairing).setOnClickListener(mOnClickListener);
    }

    /**
     * Does nothing while the service is unavailable. With a device extra, it looks up that watch's
     * record and derives its DeviceType from the device name, so the watch help shows only that
     * model's section. Without the extra, the full page is shown.
     */
    private void startHelpClearWatchPairingActivity() {
        BluetoothDevice bluetoothDevice = getIntent().getParcelableExtra(EXTRA_BLUETOOTH_DEVICE);
        GattClientService gattClientService = getGattClientService();
        if (gattClientService == null) {
            return;
        }

        Intent intent = new Intent(this, HelpClearWatchPairingActivity.class);

        if (bluetoothDevice != null) {
            WatchInfo watchInfo = gattClientService.getWatchInfo(bluetoothDevice);
            GshockplusUtil.DeviceType deviceType = GshockplusUtil.DeviceType.getDeviceType(watchInfo.getDeviceName());
            intent.putExtra(HelpClearWatchPairingActivity.EXTRA_DEVICE_TYPE, deviceType);
        }
        startActivityUnMultiple(intent);
    }

    /**
     * Passes the device extra on even when it is null; the app pairing screen then lists all
     * paired watches instead of one.
     */
    private void startHelpClearAppPairingActivity() {
        BluetoothDevice bluetoothDevice = getIntent().getParcelableExtra(EXTRA_BLUETOOTH_DEVICE);
        Intent intent = new Intent(this, HelpClearAppPairingActivity.class);
        intent.putExtra(HelpClearAppPairingActivity.EXTRA_BLUETOOTH_DEVICE, bluetoothDevice);
        startActivityUnMultiple(intent);
    }
}
