/*
 * Model choice before the pairing failure help: legacy models open variant F_6a, with the
 * pairing-device flag and the three-location note, and new models open F_6b. It shares
 * ScreenType.HELP_FAIL_PAIRING with HelpFailPairingActivity.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;
import android.view.View;

import com.dradania.watchplus.R;

/**
 * Model selection for the pairing failure help.
 */
public class HelpSelectModelFailPairingActivity extends CasioplusActivityBase {
    public HelpSelectModelFailPairingActivity() {
        super(ScreenType.HELP_FAIL_PAIRING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_select_model_fail_pairing);

        findViewById(R.id.button_help_clear_pairing_legacy_models).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_clear_pairing_new_models).setOnClickListener(mOnClickListener);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_help_clear_pairing_legacy_models:
                    // The factory methods set the private variant and flag extras that
                    // HelpFailPairingActivity needs in onCreate.
                    startActivityUnMultiple(HelpFailPairingActivity.newIntentForF_6a(HelpSelectModelFailPairingActivity.this));
                    break;
                case R.id.button_help_clear_pairing_new_models:
                    startActivityUnMultiple(HelpFailPairingActivity.newIntentForF_6b(HelpSelectModelFailPairingActivity.this));
                    break;
            }
        }
    };
}
