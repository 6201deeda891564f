/*
 * Shows a static help page about location information use: the constructor registers its screen
 * type, and onCreate only inflates the layout.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;

import com.dradania.watchplus.R;

public class HelpUsesLocationInfomationActivity extends CasioplusActivityBase {
    public HelpUsesLocationInfomationActivity() {
        super(ScreenType.HELP_USES_LOCATION_INFORMATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_uses_location_information);
    }
}
