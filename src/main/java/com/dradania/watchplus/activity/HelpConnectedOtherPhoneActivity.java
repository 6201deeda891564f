/*
 * Help page for when the watch is connected to a different phone. Its one button opens the model
 * choice screen for clearing watch pairing, which then opens the re-pairing help.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradania.watchplus.R;

/**
 * 別のスマートフォンが接続されている場合
 */
public class HelpConnectedOtherPhoneActivity extends CasioplusActivityBase {
    public HelpConnectedOtherPhoneActivity() {
        super(ScreenType.HELP_CONNECTED_OTHER_PHONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_connected_other_phone);
        
        findViewById(R.id.button_help_repairing).setOnClickListener(mOnClickListener);

    }
    
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId(); 
            if (id==R.id.button_help_repairing) {
                // The model choice screen decides whether HelpRepairingActivity uses its layout
                // with or without the pairing-device steps.
                startActivityUnMultiple(new Intent(HelpConnectedOtherPhoneActivity.this, HelpSelectModelClearWatchPairingActivity.class));
            } 
        }
    };
}
