/*
 * Pairing failure help in two variants, F_6a and F_6b, chosen by which static factory builds the
 * intent. Each factory stores the variant name and a use-pairing-device flag: true for F_6a, false
 * for F_6b. onCreate reads both values. F_6a adds a note on clearing pairing in three places. The
 * repairing button passes the flag on to HelpRepairingActivity.
 */
package com.dradania.watchplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradania.watchplus.R;

/**
 * Pairing failure help (F_6a / F_6b).
 */
public class HelpFailPairingActivity extends CasioplusActivityBase {
    /**
     * Private key set only by the factories; if it is missing, valueOf receives null and throws,
     * so this screen must be started through newIntentForF_6a or newIntentForF_6b.
     */
    private static final String EXTRA_SCREEN_NO = "extra_screen_no";
    /**
     * Holds the same string as HelpRepairingActivity.EXTRA_USE_PAIRING_DEVICE, which lets
     * startHelpRepairingActivity use this constant for the extra that screen reads.
     */
    private static final String EXTRA_USE_PAIRING_DEVICE = "extra_use_pairing_device";
    private boolean mUsePairingDevice;

    public static Intent newIntentForF_6a(Context context) {
        Intent intent = new Intent(context, HelpFailPairingActivity.class);
        intent.putExtra(EXTRA_SCREEN_NO, ScreenNo.F_6a.name());
        intent.putExtra(EXTRA_USE_PAIRING_DEVICE, true);
        return intent;
    }

    public static Intent newIntentForF_6b(Context context) {
        Intent intent = new Intent(context, HelpFailPairingActivity.class);
        intent.putExtra(EXTRA_SCREEN_NO, ScreenNo.F_6b.name());
        intent.putExtra(EXTRA_USE_PAIRING_DEVICE, false);
        return intent;
    }

    public HelpFailPairingActivity() {
        super(ScreenType.HELP_FAIL_PAIRING);
    }

    private enum ScreenNo {
        F_6a,
        F_6b,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ScreenNo screenNo = ScreenNo.valueOf(intent.getStringExtra(EXTRA_SCREEN_NO));
        // Kept in a field because the click listener reads it later, when the repairing button is
        // tapped.
        mUsePairingDevice = intent.getBooleanExtra(EXTRA_USE_PAIRING_DEVICE, false);

        setContentView(R.layout.activity_help_fail_pairing);

        findViewById(R.id.button_help_repairing).setOnClickListener(mOnClickListener);

        if (screenNo==ScreenNo.F_6a) {
            //ペアリング情報の削除が3か所で必要である旨を説明文に追記
            TextView description = (TextView) findViewById(R.id.text_description);
            // Concatenating turns the layout's text into a plain String, with the note after a
            // blank line.
            description.setText(description.getText() + "\n\n" + getText(R.string.help_clear_pairing_three_locations));
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id==R.id.button_help_repairing) {
                startHelpRepairingActivity(mUsePairingDevice);
            }
        }
    };

    /**
     * Opens the re-pairing help with the pairing-device layout for F_6a and the layout without it
     * for F_6b.
     */
    private void startHelpRepairingActivity(boolean usePairingDevice) {
        Intent intent = new Intent(HelpFailPairingActivity.this, HelpRepairingActivity.class);
        intent.putExtra(EXTRA_USE_PAIRING_DEVICE, usePairingDevice);
        startActivityUnMultiple(intent);
    }


}
