/*
 * Model choice before the re-pairing help. Legacy models open HelpRepairingActivity with the
 * pairing-device layout, and new models open it without that layout. It registers the same
 * ScreenType.HELP_REPAIRING as the screen it leads to.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradania.watchplus.R;

public class HelpSelectModelClearWatchPairingActivity extends CasioplusActivityBase {
    public HelpSelectModelClearWatchPairingActivity() {
        super(ScreenType.HELP_REPAIRING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_select_model_clear_watch_pairing);

        findViewById(R.id.button_help_clear_pairing_legacy_models).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_clear_pairing_new_models).setOnClickListener(mOnClickListener);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_help_clear_pairing_legacy_models:
                    startHelpRepairingActivity(true);
                    break;
                case R.id.button_help_clear_pairing_new_models:
                    startHelpRepairingActivity(false);
                    break;
            }
        }
    };

    /**
     * No device extra is added, so the app pairing screen reached from here lists every paired
     * watch.
     */
    private void startHelpRepairingActivity(boolean usePairingDevice) {
        Intent intent = new Intent(this, HelpRepairingActivity.class);
        intent.putExtra(HelpRepairingActivity.EXTRA_USE_PAIRING_DEVICE, usePairingDevice);
        startActivityUnMultiple(intent);
    }
}
