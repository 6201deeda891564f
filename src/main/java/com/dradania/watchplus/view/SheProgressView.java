/*
 * Draws a spinner of 24 short white strokes arranged on a circle, each fading out in turn so the
 * bright spot seems to travel around it. Attaching calls reset, which clears the stroke list and
 * scales the paint width, stroke length and radius by screen density. The next onDraw rebuilds the
 * strokes with staggered start times taken from the elapsed-realtime clock. Each frame, every Line
 * gets the current time and returns its alpha, and while attached onDraw schedules the next frame
 * about 16 ms later.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * <P>
 * 圆形排列的24条线, 按顺序淡出的Progress表示.
 * </P>
 * <P>
 * 実装方法.
 * 1. 以画面中心为基准, 在半径mCircleRadius的位置画长度mLineLength的线.
 * 2. 每条线绕中心旋转 360/24=15度.
 * 3. 每条线的开始时间错开 CYCLE_TIME/24, 按经过时间计算透明度.
 * 4. 画面刷新反复执行, 生成可見效果.
 * </P>
 */
public class SheProgressView extends View {
    private static final int FPS = 60;
    private static final int LINE_SIZE = 24;
    private static final float LINE_WIDTH_ON_DP = 1.0f;
    private static final float LINE_LENGTH_ON_DP = 7.5f;
    private static final float CIRCLE_RADIUS_ON_DP = 76.0f;
    /**
     * Length in ms of one fade cycle of each stroke; stroke start times are offset by fractions of
     * it.
     */
    public static final long CYCLE_TIME = 800;

    private final List<Line> mLines = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAttached = false;
    private float mLineLength;
    private float mCircleRadius;

    public SheProgressView(Context context) {
        super(context);
    }

    public SheProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * リセット
     */
    public void reset() {
        // Clearing makes the next onDraw rebuild the strokes, so the timing restarts from that
        // draw.
        mLines.clear();

        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(LINE_WIDTH_ON_DP * density);
        mLineLength = LINE_LENGTH_ON_DP * density;
        mCircleRadius = CIRCLE_RADIUS_ON_DP * density;
    }

    private void setLines() {
        // boot時刻取得.
        long startTime = SystemClock.elapsedRealtime();

        for (int i = 0; i < LINE_SIZE; i++) {
            // 每条线的旋转角度.
            int angle = ( i * 360 / LINE_SIZE );

            // Start time of stroke i, offset by i/24 of a cycle with integer division; e.g. i=1
            // gives startTime+33 ms and i=3 gives startTime+100 ms.
            long flg = ( startTime + (( i * CYCLE_TIME ) / LINE_SIZE ));

            mLines.add(new Line(angle, flg));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps reset from running on a repeated attach, and once cleared on detach it
        // stops onDraw from scheduling further frames.
        if (!mAttached) {
            mAttached = true;
            reset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            mAttached = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLines.isEmpty()) {
            setLines();
        }
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        long currentTime = SystemClock.elapsedRealtime();
        for (Line line : mLines) {
            // Saving and restoring keeps each stroke's rotation from adding to the next stroke's.
            canvas.save();
            line.setCurrentTime(currentTime);

            // 绕中心旋转.
            canvas.rotate(line.getAngle(), centerX, centerY);

            // 设置透明度.
            mPaint.setAlpha(line.getAlpha());

            // 画线
            canvas.drawLine(centerX, centerY - mCircleRadius, centerX, centerY -
                    mCircleRadius + mLineLength, mPaint);
            canvas.restore();
        }

        if (mAttached) {
            // 每次画面刷新.
            postInvalidateDelayed(1000 / FPS);
        }
    }

    private static final class Line {
        private static final long FADE_OUT_START_TIME = 300;
        private static final long FADE_OUT_END_TIME = 700;
        private static final float START_ALPHA_RATIO = 0.9f;
        private static final Interpolator INTERPOLATOR = new LinearInterpolator();

        private final int mAngle;
        private final long mStartTime;
        /**
         * Must be set through setCurrentTime before getAlpha is called; onDraw does this each
         * frame.
         */
        private long mCurrentTime;

        public Line(int angle, long startTime) {
            mAngle = angle;
            mStartTime = startTime;
        }

        public void setCurrentTime(long currentTime) {
            mCurrentTime = currentTime;
        }

        public int getAngle() {
            return mAngle;
        }

        /**
         * Returns 0 until the stroke's start time. Within each 800 ms cycle the stroke is full for
         * 300 ms, fades linearly until 700 ms, then stays off. Full is 255*0.9 truncated to 229;
         * e.g. at loopTime 500 the ratio is 1-(200/400)=0.5, giving 114.
         */
        public int getAlpha() {
            if (mCurrentTime < mStartTime) {
                return 0;
            }
            float alphaRatio;
            long loopTime = (mCurrentTime - mStartTime) % CYCLE_TIME;
            if (loopTime < FADE_OUT_START_TIME) {
                alphaRatio = 1.0f;
            } else if (FADE_OUT_END_TIME < loopTime) {
                alphaRatio = 0.0f;
            } else {
                alphaRatio = 1.0f - INTERPOLATOR.getInterpolation((float) (loopTime -
                        FADE_OUT_START_TIME) / (float) (FADE_OUT_END_TIME -
                        FADE_OUT_START_TIME));
            }
            return (int) (255 * START_ALPHA_RATIO * alphaRatio);
        }
    }
}
