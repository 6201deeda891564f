/*
 * Limits numeric text typed into an EditText to a range [under, upper] with at most a given number
 * of decimal places, showing the base class's out-of-range dialog when an edit breaks either
 * limit. Edits that only add redundant leading zeros are rewritten straight into the view, and the
 * original edit is dropped.
 */
package com.dradania.watchplus.activity.edf;

import android.text.Spanned;
import android.widget.EditText;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.activity.CasioplusActivityBase;

/** 範囲を指定して入力を行うInputFilter */
public class RangedFilter extends RangedFilterBase {

	private final float mUnder;
	private final float mUpper;
	private final int mDecimalDigit;
	private final EditText mTextView;
	private final boolean mEnableHeadZero;

	private static final float MIN_VALUE = 0.0f;
	/**
	 * With the default bounds, upper is 999.999, which has three integer digits; that width is
	 * what the head-zero trimming keeps.
	 */
	private static final float MAX_VALUE = 999.999f;
	private static final int DECIMAL_DIGIT = 3;

	/**
	 * コンストラクタです。
	 * @param activity 表示元となるActivity
	 * @param textView 判定対象となるテキストビュー
	 */
	public RangedFilter(CasioplusActivityBase activity, EditText textView) {
		this(activity, textView, MIN_VALUE, MAX_VALUE, DECIMAL_DIGIT, false);
	}

	/**
	 * コンストラクタです。
	 * @param activity 表示元となるActivity
	 * @param textView 判定対象となるテキストビュー
	 * @param under 設定するデータの下限値
	 * @param upper 設定するデータの上限値
	 * @param decimalDigit 小数点以下の桁数（0の場合は、小数点を受け付けない）
	 * @param enableHeadZero 先頭の0を受け付けるか
	 */
	public RangedFilter(CasioplusActivityBase activity, EditText textView, float under, float upper, int decimalDigit, boolean enableHeadZero) {
		super(activity);
		mTextView = textView;
		mUnder = under;
		mUpper = upper;
		mDecimalDigit = decimalDigit;
		mEnableHeadZero = enableHeadZero;
	}

	/**
	 * 範囲が正常か判定するメソッドです。
	 * @param n n区間内正常
	 * @return true:正常
	 */
	public boolean isEnableValue(float n) {
		return (mUnder <= n) && (n <= mUpper);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (mEnable) {
			// 新しい入力された文字列の組み立て
			String newValue = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend);
			// マイナス表示状態。他の入力はないので通す。
			if ((mUnder < 0.0f) && ("-".equals(newValue))) {
				// A lone minus sign is allowed only when negative values are in range.
				return source;
			}
			// 小数点のみの入力状態。まだ数値ではないので通す。
			// EBのカンマ対応
			if ((mDecimalDigit > 0) && ((".".equals(newValue)) || (",".equals(newValue)))) {
				return source;
			}

			float n;
			try {
				// Text that cannot be parsed is rejected silently, with no dialog.
				n = GshockplusUtil.toFloatFrom( newValue );
			} catch (NumberFormatException e) {
				return "";
			}

			if (!isEnableValue(n)) {
				showOutOfRangeDialog();
				return "";
			}

			// InputMethodがZEROを入力すると先頭にZEROが複数つくことがある。
			// これは新しい文字列が無駄なZEROをつけた状態で問題発生させる。
			// そこで変換処理をする。
			int keta = newValue.indexOf(".");
			// EBのカンマ対応
			if (keta < 0) {
				keta = newValue.indexOf(",");
			}
			try {
				String integral;
				// With a leading separator (keta 0, e.g. ".5") the whole string becomes the
				// integer part, parseInt fails, and zero trimming is skipped.
				if (keta > 0) {
					integral = newValue.substring(0, keta);
				} else {
					integral = newValue;
				}
				String work;
				if (mEnableHeadZero) {
					// When leading zeros are allowed, only zeros beyond the width of (int) upper
					// are trimmed; e.g. upper 999 gives width 3, so "0012" becomes "012".
					int sizeNand = String.valueOf((int) mUpper).length();
					work = integral;
					while ((work.length() > sizeNand) && (work.startsWith("0"))) {
						work = work.substring(1);
					}
				} else {
					// Otherwise every leading zero goes, e.g. "007" becomes "7".
					work = Integer.toString(Integer.parseInt(integral));
				}
				if (!work.equals(integral)) {
					if (keta >= 0) {
						work = work + newValue.substring(keta);
					}
					int hyoseiSel = mTextView.getSelectionStart();
					// The trimmed text is written straight into the view, with the cursor clamped
					// to the new length, and returning "" drops the original edit.
					mTextView.setText(work);
					mTextView.setSelection(Math.min(work.length(), hyoseiSel));
					return "";
				}
			} catch (NumberFormatException e) {
				// 整数部が数値として解釈できない場合は変換せずに進む。
			}

			// 小数点以下の桁の数をとってくる。
			if (keta < 0) {
				// 小数点以下なし。OK
				return source;
			}
			// Counts decimal places; e.g. "12.3456" has keta 2, so dig = 7 - 2 - 1 = 4, which is
			// more than 3 and is rejected with the dialog.
			int dig = newValue.length() - keta - 1;
			if (mDecimalDigit >= dig) {
				// 有効桁数内桁数。OK
				return source;
			}
			showOutOfRangeDialog();
			return "";
		} else {
			return source;
		}
	}

}
