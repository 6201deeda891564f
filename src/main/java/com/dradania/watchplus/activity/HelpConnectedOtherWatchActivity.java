/*
 * Static help screen for when the phone is connected to a different watch; it only registers its
 * screen type and inflates its layout.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;

import com.dradania.watchplus.R;

public class HelpConnectedOtherWatchActivity extends CasioplusActivityBase {
    public HelpConnectedOtherWatchActivity() {
        super(ScreenType.HELP_CONNECTED_OTHER_WATCH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_connected_other_watch);
    }
}
