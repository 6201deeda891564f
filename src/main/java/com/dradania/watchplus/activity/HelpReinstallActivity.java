/*
 * Static help screen on reinstalling the app: it registers ScreenType.HELP_REINSTALL and only
 * inflates its layout.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;

import com.dradania.watchplus.R;

public class HelpReinstallActivity extends CasioplusActivityBase {
    public HelpReinstallActivity() {
        super(ScreenType.HELP_REINSTALL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_reinstall);
    }
}
