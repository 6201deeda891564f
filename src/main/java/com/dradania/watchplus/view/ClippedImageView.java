package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This class has the function that allows the ImageView to
 * put on the ClippedView.
 */
public class ClippedImageView extends ImageView implements IClippedView {

    /**
     * Clip function implementation
     */
    private final ClippedViewImpl mClippedViewImpl = new ClippedViewImpl();

    /**
     * Creates a ClippedImageView with context.
     * @param context This view's context.
     */
    public ClippedImageView(Context context) {
        super(context);
    }

    /**
     * Creates a ClippedImageView with context and attribute set.
     * @param context This view's context.
     * @param attrs View paramaters.
     */
    public ClippedImageView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a ClippedImageView with context, attribute set and style.
     * @param context This view's context.
     * @param attrs View paramaters.
     * @param defStyle View style.
     */
    public ClippedImageView(Context context,
                              AttributeSet attrs, int defStyle) {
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
        // The redraw applies the new rate on the next onDraw.
        mClippedViewImpl.setClippedRate(rate);
        postInvalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This passes the size to the impl, which clipOnDraw relies on. super.onSizeChanged is not
        // called.
        mClippedViewImpl.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas){
        // When clipOnDraw returns false the image is not drawn at all. Otherwise it is drawn on
        // the canvas as clipOnDraw left it.
        if (mClippedViewImpl.clipOnDraw(canvas)) {
            super.onDraw(canvas);
        }
    }
}
