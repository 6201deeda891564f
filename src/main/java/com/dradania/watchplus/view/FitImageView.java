/*
 * Image view that takes its width exactly from the parent and derives its height from the
 * drawable's aspect ratio. It can also shift the drawn image vertically through its image matrix.
 * Any width mode other than EXACTLY fails measurement with an exception.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class FitImageView extends SheColorSetImageView {
	private float mImageOffsetY;

	public FitImageView(Context context) {
		super(context);
	}

	public FitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 画像がない場合はなにもしない
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		String widthModeText;
		if (widthMode == MeasureSpec.EXACTLY) widthModeText = "EXACTLY";
		else if (widthMode == MeasureSpec.UNSPECIFIED) widthModeText = "UNSPECIFIED";
		else widthModeText = "AT_MOST";
		int intrinsicHeight = d.getIntrinsicHeight();
		int intrinsicWidth = d.getIntrinsicWidth();

		// Width must be EXACTLY; AT_MOST and UNSPECIFIED both throw with the mode and size in the
		// message, so parents must give this view a fixed width.
		if (widthMode == MeasureSpec.AT_MOST) {
			throw new IllegalArgumentException(
					String.format("  widthMode=[%s], widthSize=[%d]", widthModeText, widthSize)
					);
		}

		if (widthMode == MeasureSpec.UNSPECIFIED) {
			throw new IllegalArgumentException(
					String.format("  widthMode=[%s], widthSize=[%d]", widthModeText, widthSize)
					);
		}

		if (widthMode == MeasureSpec.EXACTLY) {
			/** 高さ決定 */
			// 元画像がひとまわり大きいパーツだったとして、スクロールさせるため、画像サイズに影響を及ぼさないように設定
			if (heightMode == MeasureSpec.AT_MOST) {
				// Height follows the aspect ratio but is capped: width 400 with a 200x300 drawable
				// gives 400*300/200 = 600, so a 500 limit yields 500; multiplying before the
				// integer division truncates only once.
				setMeasuredDimension(widthSize, Math.min(widthSize * intrinsicHeight / intrinsicWidth, heightSize));

			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				// With no limit, the full aspect-ratio height is used.
				setMeasuredDimension(widthSize, widthSize * intrinsicHeight / intrinsicWidth);

			} else if (heightMode == MeasureSpec.EXACTLY) {
				// An exact height is kept even when it differs from the aspect-ratio height.
				setMeasuredDimension(widthSize, heightSize);
			}
		}
	}

	public float getImageOffsetY() {
		return mImageOffsetY;
	}

	public void setImageOffsetY(float imageOffsetY) {
		mImageOffsetY = imageOffsetY;

		Matrix mat = getImageMatrix();
		// Resetting first makes the translation replace any earlier offset instead of adding to
		// it.
		mat.reset();
		// Actual Imageの位置を変更する
		mat.setTranslate(0, mImageOffsetY);
		setImageMatrix(mat);

		invalidate();
	}
}
