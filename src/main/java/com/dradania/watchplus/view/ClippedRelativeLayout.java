package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * This class has the function that allows the RelativeLayout to
 * put on the ClippedView.
 */
public class ClippedRelativeLayout extends RelativeLayout
        implements IClippedView {

    /**
     * Clip function implementation
     */
    private final ClippedViewImpl mClippedViewImpl = new ClippedViewImpl();

    /**
     * Creates a ClippedRelativeLayout with context and attribute set.
     * @param context This view's context.
     * @param attrs View paramaters.
     */
    public ClippedRelativeLayout(Context context, AttributeSet attrs) {
        // defStyle 0 means no default style attribute. The one-argument constructor also ends
        // here, with null attrs.
        this(context, attrs, 0);
    }

    /**
     * Creates a ClippedRelativeLayout with context.
     * @param context This view's context.
     */
    public ClippedRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates a ClippedRelativeLayout with context, attribute set and style.
     * @param context This view's context.
     * @param attrs View paramaters.
     * @param defStyle View style.
     */
    public ClippedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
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
        // Only children pass through dispatchDraw, so the background painted earlier by draw() is
        // not clipped. When clipOnDraw returns false, no child is drawn.
        if (mClippedViewImpl.clipOnDraw(canvas)) {
            super.dispatchDraw(canvas);
        }
    }
}
