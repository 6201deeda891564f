/*
 * Static help screen on the power-saving setting: it registers ScreenType.HELP_SET_TO_POWER_SAVING
 * and only inflates its layout.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;

import com.dradania.watchplus.R;

public class HelpSetPowerSavingActivity extends CasioplusActivityBase {
    public HelpSetPowerSavingActivity() {
        super(ScreenType.HELP_SET_TO_POWER_SAVING);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_set_power_saving);
    }
}
