/*
 * Signal-strength indicator that hands its base class five RSSI thresholds, -100 to -80 in steps
 * of 5. When GshockplusUtil reports that low levels should be used, it passes a table shifted 30
 * lower instead, and it shows each level by enabling or disabling that level's view.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dradania.gshockplus.util.GshockplusUtil;

public final class EdfRadioFieldStrengthView extends RadioFieldStrengthView {
	private static final int[] RSSI_LEVELS = new int[] {
			-100,
			-95,
			-90,
			-85,
			-80
	};

	private static final int[] RSSI_LEVELS_LOW = new int[RSSI_LEVELS.length];

	static {
		// Filled once at class load, so -100 becomes -130 and -80 becomes -110.
		for (int i = 0; i < RSSI_LEVELS.length; i++) {
			RSSI_LEVELS_LOW[i] = RSSI_LEVELS[i] - 30;
		}
	}

	public EdfRadioFieldStrengthView(Context context) {
		super(context);
		setRssiLevels(getRssiLevels(context));
	}

	public EdfRadioFieldStrengthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRssiLevels(getRssiLevels(context));
	}

	public EdfRadioFieldStrengthView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setRssiLevels(getRssiLevels(context));
	}

	@Override
	protected void updateStrengthView(View view, boolean active) {
		// Active levels are set enabled and inactive ones disabled.
		view.setEnabled(active);
	}

	private int[] getRssiLevels(Context context) {
		boolean useLowLevel = GshockplusUtil.isUseLowRssiLevels(context);
		if (useLowLevel) {
			return RSSI_LEVELS_LOW;
		} else {
			return RSSI_LEVELS;
		}
	}
}
