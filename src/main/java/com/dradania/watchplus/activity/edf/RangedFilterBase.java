/*
 * Shared base for range-limited input filters: it holds the Activity used to show the out-of-range
 * dialog and a switch that subclasses check to pass input through unchanged.
 */
package com.dradania.watchplus.activity.edf;

import android.text.InputFilter;

import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;

/**
 * 範囲を指定して入力を行うInputFilterの抽象クラスです。
 */
public abstract class RangedFilterBase implements InputFilter {

	/** ダイアログNo. */
	private static final int DEFAULT_DIALOG_NO = 0;

	private final CasioplusActivityBase mActivity;

	/** フィルタが有効な場合はtrue. */
	protected boolean mEnable = true;

	/**
	 * コンストラクタです。
	 * @param activity 表示元となるActivity
	 */
	public RangedFilterBase(CasioplusActivityBase activity) {
		mActivity = activity;
	}

	/** 範囲外ダイアログ表示 */
	protected void showOutOfRangeDialog() {
		// All subclasses show the same message and dialog number.
		mActivity.showDialog(R.string.outside_setting_range, false, DEFAULT_DIALOG_NO);
	}

	/** true:フィルタを有効にします。 */
	public void setFilterEnable(boolean enable) {
		mEnable = enable;
	}
}
