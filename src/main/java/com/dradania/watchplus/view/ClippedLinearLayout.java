package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This class has the function that allows the LinearLayout to
 * put on the ClippedView.
 */
public class ClippedLinearLayout extends LinearLayout
        implements IClippedView {

    /**
     * Clip function implementation
     */
    private final ClippedViewImpl mClippedViewImpl = new ClippedViewImpl();

    /**
     * Creates a ClippedLinearLayout with context and attribute set.
     * @param context This view's context.
     * @param attrs View paramaters.
     */
    public ClippedLinearLayout(Context context, AttributeSet attrs) {
        // defStyle 0 means no default style attribute. The one-argument constructor also ends
        // here, with null attrs.
        this(context, attrs, 0);
    }

    /**
     * Creates a ClippedLinearLayout with context.
     * @param context This view's context.
     */
    public ClippedLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates a ClippedLinearLayout with context, attribute set and style.
     * @param context This view's context.
     * @param attrs View paramaters.
     * @param defStyle View style.
     */
    public ClippedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDirection(ClipDirection direction) {
        mClippedViewImpl.setDirection(direction);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setType(ClipType type) {
        mClippedViewImpl.setType(type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStartRotation(float baseRotation) {
        mClippedViewImpl.setStartRotation(baseRotation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClippedRate(float rate) {
        mClippedViewImpl.setClippedRate(rate);
        // The redraw makes the children draw with the new rate.
        postInvalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The impl needs the size before dispatchDraw calls clipOnDraw. super.onSizeChanged is not
        // called.
        mClippedViewImpl.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn in dispatchDraw, so only they are clipped. draw() paints this
        // layout's background and runs onDraw before this point, outside the clip. When clipOnDraw
        // returns false, no child is drawn.
        if (mClippedViewImpl.clipOnDraw(canvas)) {
            super.dispatchDraw(canvas);
        }
    }
}
