/*
 * Draws an anti-aliased circle filled with the paint colour, centred in the padded area, with a
 * diameter equal to that area's shorter side; setColor changes the shared paint and invalidates so
 * onDraw repaints.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指定色で塗りつぶした円を描画するView。<br>
 * The circle fills the largest square centred in the view; scale and alpha animations act on it.
 */
public class CircleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 円の色を設定する。
     *
     * @param color 円の色 (ARGB)
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For a 100x60 content area the radius is 30, centred at 50,30 from the padding origin.
        float radius = Math.min(width, height) / 2f;
        // Padding that consumes the view gives zero or less, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mPaint);
    }
}
