package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p>
 * Class description:
 * </p>
 * <p>
 * This class has the function of clipping the View in a
 * range from point to point at the view that specified SweepAngle with the
 * angle of the clockwise direction from ReferenceAngle.
 * </p>
 */
public class ClippedView extends View implements IClippedView {
    /**
     * Clip function implementation
     */
    private final ClippedViewImpl mClippedViewImpl = new ClippedViewImpl();

    /**
     * Creates a new View with the specified context and attributes.
     * @param context This view's context.
     * @param attrs View paramaters.
     */
    public ClippedView(Context context, AttributeSet attrs) {
        // defStyle 0 means no default style attribute. The one-argument constructor also ends
        // here, with null attrs.
        this(context, attrs, 0);
    }

    /**
     * Creates a new View with the specified context.
     * @param context This view's context.
     */
    public ClippedView(Context context) {
        this(context, null);
    }

    /**
     * Creates a new View with the specified context, attributes, and style.
     * @param context This view's context.
     * @param attrs View paramaters.
     * @param defStyle View style.
     */
    public ClippedView(Context context, AttributeSet attrs, int defStyle) {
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
        // The redraw applies the new rate on the next draw.
        postInvalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The impl needs the size before draw calls clipOnDraw. super.onSizeChanged is not called.
        mClippedViewImpl.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas){
        // Overriding draw rather than onDraw puts the background and all content under the clip.
        // When clipOnDraw returns false, nothing at all is drawn.
        if (mClippedViewImpl.clipOnDraw(canvas)) {
            super.draw(canvas);
        }
    }
}
