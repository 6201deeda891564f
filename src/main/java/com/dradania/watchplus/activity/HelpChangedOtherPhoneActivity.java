/*
 * Help screen shown when the watch was paired with a different phone; its single button opens the
 * help screen for clearing the watch's pairing, and the super constructor sets the screen type.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradania.watchplus.R;

public class HelpChangedOtherPhoneActivity extends CasioplusActivityBase {

	public HelpChangedOtherPhoneActivity() {
		super(ScreenType.HELP_CHANGED_OTHER_PHONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_changed_other_phone);
		// Only this button is wired; the listener's switch starts the next screen through
		// startActivityUnMultiple.
		findViewById(R.id.button_help_repairing).setOnClickListener(mOnClickListener);
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_help_repairing:
					startActivityUnMultiple(new Intent(HelpChangedOtherPhoneActivity.this, HelpSelectModelClearWatchPairingActivity.class));
					break;
			}
		}
	};
}
