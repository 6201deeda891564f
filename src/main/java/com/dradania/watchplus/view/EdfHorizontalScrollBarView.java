/*
 * Draws a horizontal scroll-bar handle as a filled dark grey rectangle of fixed resource width,
 * with its left edge following a scroll fraction that callers set from outside.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradania.watchplus.R;

public class EdfHorizontalScrollBarView extends View {

	private float mWidth = 0.f;
	private float mHeight = 0.f;
	private float mHandleWidth = 0.f;
	/**
	 * Fraction of the track: 0 puts the handle at the left end and 1 at the right end.
	 */
	private float mScroll = 0.f;
	
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public EdfHorizontalScrollBarView(Context context) {
		super(context);
		initView();
	}
	
	public EdfHorizontalScrollBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public EdfHorizontalScrollBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		mHandleWidth = getResources().getDimensionPixelSize(R.dimen.edf_loggraph_scrollbar_width);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(70, 73, 84));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h) {
		mWidth = w;
		mHeight = h;
	}
	
	public void setScroll(float scroll) {
		this.mScroll = scroll;
		// postInvalidate lets this be called from a non-UI thread.
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Only the track length not covered by the handle is scaled: width 300, handle 60 and
		// scroll 0.5 give x = 120 and a handle spanning 120 to 180.
		float x = (mWidth - mHandleWidth) * mScroll;
		canvas.drawRect(x, 0, x + mHandleWidth, mHeight, mPaint);
	}
}
