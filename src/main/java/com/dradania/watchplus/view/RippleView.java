/*
 * Draws expanding, fading rings: a new ring every two seconds, each growing from a small radius to
 * the view's half-size and fading out over ten seconds. onDraw spawns rings on schedule, updates
 * each ring's clock, drops expired ones and draws the rest, then posts the next frame while the
 * view is attached. Rings are centred on the view's middle or, after setCenterView, on another
 * view's centre, which follows that view's layout.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 中心から広がる波紋を描画するView。<br>
 */
public class RippleView extends View {
    private static final int FPS = 60; // 想定FPS
    /**
     * With a 10-second ring life, this keeps up to five rings alive at once.
     */
    private static final long CIRCLE_INTERVAL = 2 * 1000;// 円の生成間隔
    private final List<Circle> mCircles = new ArrayList<Circle>();
    /**
     * 0 means no ring yet; onDraw then starts the schedule from the current time.
     */
    private long mLastCreateCircleTime = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAttached = false;
    private Point mCenterPoint = null;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 波紋をクリアする。
     */
    public void clearRipple() {
        // Resetting the time makes the next draw spawn a ring at once and restart the schedule
        // from then.
        mCircles.clear();
        mLastCreateCircleTime = 0;
    }

    /**
     * 波紋の色を設定する。 アルファの値は波紋独自のものを使用する
     *
     * @param color 波紋の色
     */
    public void setColor(int color) {
        // onDraw overwrites the paint's alpha for each ring, so only the color's RGB channels
        // matter.
        mPaint.setColor(color);
    }

    /**
     * 波紋の中心とするViewを設定する。
     *
     * @param view 該当するView
     */
    public void setCenterView(View view) {
        // Uses the view's current bounds, which are zero before layout, in that view's parent
        // coordinates; the layout listener below updates the point after each layout pass.
        mCenterPoint = new Point((view.getLeft() + view.getRight()) / 2, (view.getTop() + view.getBottom()) / 2);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 中心viewのレイアウト変化に応じて、中心座標も変化する
                mCenterPoint.set((left + right) / 2, (top + bottom) / 2);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!mAttached) {
            mAttached = true;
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

        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        // The ring size comes from this view's own half-size even when a custom center is used.
        final float maxRadius = Math.min(centerX, centerY);

        final long currentTime = SystemClock.elapsedRealtime();

        // 中心座標が指定されていたらそちらを使用。注意点：Viewの左上が原点の座標系である
        if (mCenterPoint != null) {
            // Subtracting getLeft/getTop shifts the point into this view's coordinates, which
            // matches when both views share a parent.
            centerX = mCenterPoint.x - getLeft();
            centerY = mCenterPoint.y - getTop();
        }

        // The schedule advances by exactly CIRCLE_INTERVAL, so it does not drift with frame
        // timing; after a pause only one ring is added per frame, and catch-up rings older than
        // the 10-second life are removed right away by the loop below.
        if ((mLastCreateCircleTime + CIRCLE_INTERVAL) < currentTime) {
            if (mLastCreateCircleTime == 0) {
                mLastCreateCircleTime = currentTime;
            } else {
                mLastCreateCircleTime += CIRCLE_INTERVAL;
            }
            mCircles.add(new Circle(mLastCreateCircleTime));
        }

        final Iterator<Circle> iterator = mCircles.iterator();
        while (iterator.hasNext()) {
            final Circle circle = iterator.next();
            circle.setCurrentTime(currentTime);
            // Expired rings are removed through the iterator, so the list can shrink while it is
            // walked.
            if (!circle.isShow()) {
                iterator.remove();
                continue;
            }
            mPaint.setAlpha(circle.getAlpha());
            canvas.drawCircle(centerX, centerY, circle.getRadius(maxRadius), mPaint);
        }

        if (mAttached) {
            // Posting the next frame only while attached stops the 16 ms loop (1000 / 60 in
            // integer division) once the view leaves the window.
            postInvalidateDelayed(1000 / FPS);
        }
    }

    /**
     * One ring timed from its creation; setCurrentTime must be called before the getters so every
     * value uses the same frame time.
     */
    private static final class Circle {
        private static final long SHOW_LENGTH = 10000L;
        private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
        private static final float START_ALPHA_RATIO = 0.6F;
        private static final float START_RADIUS_RATIO = 69.0f / 1587.0f;

        private final long mCreateTime;
        private long mCurrentTime = 0;

        /**
         * 円オブジェクトコンストラクタ
         *
         * @param time 円の生成時刻
         */
        public Circle(long time) {
            mCreateTime = time;
        }

        public void setCurrentTime(long time) {
            mCurrentTime = time;
        }

        public boolean isShow() {
            return ((mCurrentTime - mCreateTime) < SHOW_LENGTH);
        }

        private float getRatio() {
            // Example at 5000 ms: the linear fraction 0.5 becomes 0.75 under
            // DecelerateInterpolator's default curve, 1 - (1 - t)^2.
            return INTERPOLATOR.getInterpolation((mCurrentTime - mCreateTime) / (float) SHOW_LENGTH);
        }

        private float getRadius(float maxRadius) {
            final float startRadius = START_RADIUS_RATIO * maxRadius;
            // Grows from START_RADIUS_RATIO of maxRadius at creation toward maxRadius at the end
            // of its life.
            return startRadius + (maxRadius - startRadius) * getRatio();
        }

        private int getAlpha() {
            // Starts at 153 (0.6 of 255) and falls to 0; at ratio 0.75 it is (int) 38.25 = 38.
            return (int) (START_ALPHA_RATIO * 255.0f * (1.0f - getRatio()));
        }
    }
}
