/*
 * Help page for when connecting from Android fails. Its one button opens the model choice screen
 * for clearing watch pairing, the same destination as the other-phone help page.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradania.watchplus.R;

public class HelpFailConnectAndroidActivity extends CasioplusActivityBase {
    public HelpFailConnectAndroidActivity() {
        super(ScreenType.HELP_FAIL_CONNECT_ANDROID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_fail_connect_android);
        
        findViewById(R.id.button_help_repairing).setOnClickListener(mOnClickListener);

    }
    
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId(); 
            if (id==R.id.button_help_repairing) {
                // Goes through the model choice step instead of opening HelpRepairingActivity
                // directly, so that screen gets the pairing-device flag that fits the model.
                startActivityUnMultiple(new Intent(HelpFailConnectAndroidActivity.this, HelpSelectModelClearWatchPairingActivity.class));
            } 
        }
    };
}
