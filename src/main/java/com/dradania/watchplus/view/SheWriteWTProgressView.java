/*
 * Draws a loading spinner of twelve short marks spaced around a circle, each fading out on a
 * staggered schedule so the bright spot appears to travel round. Attaching to a window sets the
 * colour and dp-scaled sizes and decodes the mask bitmap, and detaching recycles it. The first
 * draw builds the marks, and each later draw sets every mark's alpha from the current time. Each
 * mark is drawn in its own layer, and the view requests the next frame only while it is attached.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dradania.watchplus.R;

import java.util.ArrayList;
import java.util.List;

public class SheWriteWTProgressView extends View {
    /**
     * Length of one fade cycle in milliseconds, used both to stagger the marks' start times and to
     * wrap each mark's elapsed time.
     */
    public static final long CYCLE_TIME = 800;

    private static final int LINE_SIZE = 12;

    private static final int FPS = 60;

    private static final float LINE_LENGTH_ON_DP = 12;
    private static final float LINE_WIDTH_ON_DP = 4;
    private static final float CIRCLE_RADIUS_ON_DP = 65;

    private final List<Line> mLines = new ArrayList<Line>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF mLineRect;
    private Bitmap mLineBitmap = null;
    private float mCircleRadius;

    private boolean mAttached = false;

    public SheWriteWTProgressView(final Context context) {
        super(context);
    }

    public SheWriteWTProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SheWriteWTProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clearing the marks makes the next onDraw rebuild them with fresh start times, which restarts
     * the animation's phase.
     */
    public void reset() {
        mLines.clear();

        final float scale = getResources().getDisplayMetrics().density;

        mPaint.setColor(Color.rgb(0xee, 0xc8, 0xb3));
        mLineRect = new RectF(0, 0, LINE_WIDTH_ON_DP * scale, LINE_LENGTH_ON_DP * scale);
        mCircleRadius = CIRCLE_RADIUS_ON_DP * scale;
    }

    private void setLines() {
        final long currentTime = SystemClock.elapsedRealtime();

        // Lines are spread evenly around the circle, each starting a fraction of a cycle later
        for (int i = 0; i < LINE_SIZE; i++) {
            // Integer arithmetic in degrees, so i = 3 gives 90 and the marks sit 30 degrees apart.
            final int angle = (360 * i) / LINE_SIZE;
            // Each mark starts CYCLE_TIME / 12 later than the previous one, so i = 3 starts 200 ms
            // after the first.
            final long startTime = ((CYCLE_TIME * i) / LINE_SIZE) + currentTime;

            mLines.add(new Line(angle, startTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!mAttached) {
            mAttached  = true;

            reset();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            mLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sheen_loading_dial, options);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAttached) {
            mAttached = false;

            // Recycling is done here, together with the mAttached check before the next frame is
            // posted, because the bitmap was decoded on attach.
            mLineBitmap.recycle();
            mLineBitmap = null;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (mLines.isEmpty()) {
            setLines();
        }

        // The integer division runs before the float conversion, so a width of 301 gives a centre
        // of 150.
        final float centerX = getWidth() / 2;
        final float centerY = getHeight() / 2;
        final long currentTime = SystemClock.elapsedRealtime();

        for (Line line : mLines) {
            canvas.save();

            line.setCurrentTime(currentTime);

            canvas.rotate((float)line.getAngle(), centerX, centerY);
            mPaint.setAlpha(line.getAlpha());
            // Places the mark's top edge at the circle radius above the centre, horizontally
            // centred; the rotation above then swings it to its angle.
            mLineRect.offsetTo(centerX - (mLineRect.width() / 2), centerY - mCircleRadius);

            // The layer is composited with the mark's alpha from the paint, so alpha goes back to
            // 255 for the opaque fill and mask drawn inside it.
            int count = canvas.saveLayer(mLineRect, mPaint, Canvas.ALL_SAVE_FLAG);
            mPaint.setAlpha(255);

            // Fill the line with the paint colour, then mask it with the bitmap's shape
            canvas.drawRect(mLineRect, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mLineBitmap, null, mLineRect, mPaint);
            mPaint.setXfermode(null);
            canvas.restoreToCount(count);

            canvas.restore();
        }

        if (mAttached) {
            // 1000 / 60 gives a 16 ms delay, roughly sixty frames a second.
            postInvalidateDelayed(1000 / FPS);
        }
    }

    private static final class Line {
        private static final float START_ALPHA_RATIO = .9f;
        /**
         * With an 800 ms cycle the fade runs from 300 ms to 700 ms.
         */
        private static final long FADE_OUT_START_TIME = (CYCLE_TIME * 3) / 8;
        private static final long FADE_OUT_END_TIME = (CYCLE_TIME * 7) / 8;

        private final static Interpolator INTERPOLATOR = new LinearInterpolator();

        private final int mAngle;
        private final long mStartTime;

        private long mCurrentTime;

        public Line(final int angle, final long startTime) {
            mAngle = angle;
            mStartTime = startTime;
        }

        public void setCurrentTime(final long currentTime) {
            mCurrentTime = currentTime;
        }

        public int getAngle() {
            return mAngle;
        }

        public int getAlpha() {
            // Marks whose staggered start is still ahead stay invisible, so on the first cycle
            // they appear one after another.
            if (mCurrentTime < mStartTime) {
                return 0;
            }

            final long time = (mCurrentTime - mStartTime) % CYCLE_TIME;
            final float ratio;

            // Full alpha at first, then a linear fade out, then invisible until the next cycle
            if (time < FADE_OUT_START_TIME) {
                ratio = START_ALPHA_RATIO;
            } else if (FADE_OUT_END_TIME < time) {
                ratio = 0f;
            } else {
                ratio = START_ALPHA_RATIO * (1 - INTERPOLATOR.getInterpolation((float) (time - FADE_OUT_START_TIME) / (FADE_OUT_END_TIME - FADE_OUT_START_TIME)));
            }

            // For example, 500 ms into a cycle gives 0.9 × (1 − 200/400) = 0.45, which makes an
            // alpha of 114; before 300 ms the alpha is 229.
            return (int) (255 * ratio);
        }
    }
}
