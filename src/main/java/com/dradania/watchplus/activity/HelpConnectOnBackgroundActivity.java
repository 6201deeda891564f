/*
 * Static help screen on connecting in the background: it registers
 * ScreenType.HELP_CONNECT_ON_BACKGROUND and only inflates its layout.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;

import com.dradania.watchplus.R;

public class HelpConnectOnBackgroundActivity extends CasioplusActivityBase {
    public HelpConnectOnBackgroundActivity() {
        super(ScreenType.HELP_CONNECT_ON_BACKGROUND);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_connect_on_background);
    }
}
