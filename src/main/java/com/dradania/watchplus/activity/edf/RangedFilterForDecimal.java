/*
 * Limits an EditText to integer input of at most a given number of digits; an edit that is too
 * long is accepted, with trailing zeros trimmed off, only when all of the excess digits are zeros.
 */
package com.dradania.watchplus.activity.edf;

import android.text.Spanned;
import android.widget.EditText;

import com.dradania.watchplus.activity.CasioplusActivityBase;

/** 範囲を指定して入力を行うInputFilter(小数入力不可) */
public class RangedFilterForDecimal extends RangedFilterBase {

	private final int mDecimalDigit;
	private final EditText mTextView;

	/**
	 * コンストラクタです。
	 * @param activity 表示元となるActivity
	 * @param textView 判定対象となるテキストビュー
	 * @param decimalDigit 入力可能な桁数
	 */
	public RangedFilterForDecimal(CasioplusActivityBase activity, EditText textView, int decimalDigit) {
		super(activity);
		mTextView = textView;
		mDecimalDigit = decimalDigit;
	}


	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (mEnable) {
			// 新しい入力された文字列の組み立て
			String newValue = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend);
			try {
				// A non-integer result, including empty text, is dropped silently.
				Integer.parseInt(newValue);
			} catch (NumberFormatException e) {
				// 無効な入力。無視。
				return "";
			}

			// 有効な数値であるので桁数を判定する。
			if (mDecimalDigit >= newValue.length()) {
				// 有効桁数内桁数。OK
				return source;
			}
			// 桁数が多いが、超過分がZEROならば切り捨てて受け付ける。
			while (mDecimalDigit < newValue.length()) {
				if (newValue.endsWith("0")) {
					newValue = newValue.substring(0, newValue.length() - 1);
				} else {
					showOutOfRangeDialog();
					return "";
				}
			}

			// 新しい値に変更する。
			int hyoseiSel = mTextView.getSelectionStart() + 1;
			mTextView.setText(newValue);
			mTextView.setSelection(Math.min(newValue.length(), hyoseiSel));
			// The trimmed text was already written into the view, so the original edit is dropped.
			return "";
		} else {
			return source;
		}
	}

}
