/*
 * Keeps one Android Path describing the visible part of a view and applies it as a canvas clip.
 * Callers set a type and a direction, then a rate from 0 to 1. setClippedRate rebuilds the path
 * from the stored width, height and rate: rectangles for the four edge directions, and wedges or
 * circles for the rest. onSizeChanged stores the new size and rebuilds the path, so the path
 * follows the view size. clipOnDraw runs while drawing and clips to the path for partial types,
 * leaves the canvas alone for NONE and returns false for FULL.
 */
package com.dradania.watchplus.view;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Used in order to implement IClippedView to a View class.
 * 
 */
public class ClippedViewImpl implements IClippedView {

    /**
     * rotation angle which rotation START point.
     */
    private static final int START_DEGREE = 270;
    
    /**
     * clipping path.
     */
    private final Path mClippingPath = new Path();

    /**
     * clip direction.
     */
    private ClipDirection mDirection = ClipDirection.TOP_TO_BOTTOM;
    
    /**
     * clip type.
     */
    private ClipType mType = ClipType.NONE;

    /**
     * clipping display rate.
     */
    private float mRate = 1;

    /**
     * Initial angle.
     */
    private float mStartRotation = START_DEGREE;

    /**
     * Width.
     */
    private int mWidth;

    /**
     * Height.
     */
    private int mHeight;

    /**
     * Set direction.
     * 
     * @param direction : ClipDirection
     */
    public void setDirection(ClipDirection direction) {
        // The path is not rebuilt here, so the new direction takes effect only at the next
        // setClippedRate or onSizeChanged.
        mDirection = direction;
    }

    /**
     * Get direction.
     * 
     * @return direction : ClipDirection
     */
    public ClipDirection getDirection() {
        return mDirection;
    }

    /**
     * Set type.
     * 
     * @param type : ClipType
     */
    public void setType(ClipType type) {
        // Like the direction, the new type reaches the path only at the next setClippedRate or
        // onSizeChanged.
        this.mType = type;
    }
    
    /**
     * Set the initial angle.
     * 
     * @param startRotation : initial angle in the case of non-rectangular clipping mode
     */
    public void setStartRotation(float startRotation) {
        // The argument is an offset from 12 o'clock, because Android arc angles run clockwise from
        // 3 o'clock and 270 points up. For example, 90 gives 360, so arcs start at 3 o'clock. Only
        // the wedge directions use this value.
        mStartRotation = START_DEGREE + startRotation;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void setClippedRate(float rate)  {
        // Rates outside 0 to 1 are ignored, so the previous rate and path stay as they were.
        if (rate < 0 || rate > 1) {
            return;
        }

        mRate = rate;
        // At a full rate each partial type becomes its end state: PARTIAL_IN shows everything
        // (NONE) and PARTIAL_OUT hides everything (FULL). The type stays changed, so a later rate
        // below 1 leaves the view unclipped or hidden until setType is called again.
        if (rate == 1) {
            if (mType == ClipType.PARTIAL_IN) {
                mType = ClipType.NONE;
            } else if (mType == ClipType.PARTIAL_OUT) {
                mType = ClipType.FULL;
            }
        }

        // The path is rebuilt from scratch on every call, because both builders only add contours
        // to it.
        mClippingPath.reset();

        // The four edge directions build a rectangle, and any other direction goes to the wedge
        // and circle builder.
        if (mDirection == ClipDirection.TOP_TO_BOTTOM
                || mDirection == ClipDirection.BOTTOM_TO_TOP
                || mDirection == ClipDirection.LEFT_TO_RIGHT
                || mDirection == ClipDirection.RIGHT_TO_LEFT) {
            setRectClippingPath();
        } else {
            setOtherClippingPath();
        }
    }

    /**
     * Set Rect clipping path.
     */
    private void setRectClippingPath() {
        // Width and height are 0 until onSizeChanged has run, so every rectangle is empty before
        // then.
        final float left = 0;
        final float right = mWidth;
        final float top = 0;
        final float bottom = mHeight;
        float drawLeft = 0;
        float drawRight = 0;
        float drawTop = 0;
        float drawBottom = 0;

        // PARTIAL_IN keeps a band growing from the named start edge, and PARTIAL_OUT keeps what
        // remains once that band is removed. For example, with height 200 and rate 0.25,
        // TOP_TO_BOTTOM gives rows 0 to 50 for PARTIAL_IN and rows 50 to 200 for PARTIAL_OUT.
        switch (mType) {
            case PARTIAL_IN:
                switch (mDirection) {
                
                    case TOP_TO_BOTTOM:
                        drawLeft = left;
                        drawRight = right;
                        drawTop = top;
                        drawBottom = bottom * mRate;
                        break;

                    case BOTTOM_TO_TOP:
                        drawLeft = left;
                        drawRight = right;
                        // With height 200 and rate 0.25, the band starts at 150 and runs to the
                        // bottom edge.
                        drawTop = bottom - bottom * mRate;
                        drawBottom = bottom;
                        break;

                    case RIGHT_TO_LEFT:
                        drawLeft = right - right * mRate;
                        drawRight = right;
                        drawTop = top;
                        drawBottom = bottom;
                        break;

                    case LEFT_TO_RIGHT:
                    default:
                        drawLeft = left;
                        drawRight = right * mRate;
                        drawTop = top;
                        drawBottom = bottom;
                        break;
                }
                break;

            case PARTIAL_OUT:
                switch (mDirection) {

                    case TOP_TO_BOTTOM:
                        drawLeft = left;
                        drawRight = right;
                        drawTop = top + bottom * mRate;
                        drawBottom = bottom;
                        break;

                    case BOTTOM_TO_TOP:
                        drawLeft = left;
                        drawRight = right;
                        drawTop = top;
                        drawBottom = bottom - bottom * mRate;
                        break;

                    case RIGHT_TO_LEFT:
                        drawLeft = left;
                        drawRight = right - right * mRate;
                        drawTop = top;
                        drawBottom = bottom;
                        break;

                    case LEFT_TO_RIGHT:
                    default:
                        drawLeft = left + right * mRate;
                        drawRight = right;
                        drawTop = top;
                        drawBottom = bottom;
                        break;
                }
                break;

            // NONE and FULL cover the whole view, though clipOnDraw never clips with the path for
            // either type.
            case NONE:
            case FULL:
            default:
                drawLeft = left;
                drawRight = right;
                drawTop = top;
                drawBottom = bottom;
                break;
        }
        mClippingPath.addRect(drawLeft, drawTop, drawRight, drawBottom, Path.Direction.CW);
    }

    /**
     * Set another type of clipping path(Other than square).
     */
    private void setOtherClippingPath() {
        // calculate the radius.
        float r = mWidth > mHeight ? mWidth : mHeight;
        // degree is the swept share of a full turn; for example, rate 0.25 gives a 90 degree
        // wedge. Radii start from the larger of width and height, so a circle of that radius
        // around the centre covers the whole view.
        float degree = 360 * mRate;
        switch (mType) {
            case PARTIAL_IN:
                switch (mDirection) {
                    // The arc lies on the oval that fills the view and is closed through the
                    // centre, giving a pie wedge that grows clockwise from the start angle.
                    case CLOCK_WISE:// clockwise
                        mClippingPath.moveTo(mWidth / 2, mHeight / 2);
                        mClippingPath.addArc(
                            new RectF(0, 0, mWidth, mHeight),
                            mStartRotation,
                            degree);
                        mClippingPath.lineTo(mWidth / 2, mHeight / 2);
                        mClippingPath.close();
                        break;
                        
                    // A negative sweep makes the wedge grow counter-clockwise from the start
                    // angle.
                    case COUNTER_CLOCK_WISE:// Counter-clockwise
                        mClippingPath.moveTo(mWidth / 2, mHeight / 2);
                        mClippingPath.addArc(
                            new RectF(0, 0, mWidth, mHeight),
                            mStartRotation,
                            -degree);
                        mClippingPath.lineTo(mWidth / 2, mHeight / 2);
                        mClippingPath.close();
                        break;
                        
                    // A disc grows from the centre; at rate 0 its radius is 0 and nothing shows.
                    case IN_TO_OUT:// spread
                        r = r * mRate;
                        mClippingPath.addCircle(
                            mWidth / 2,
                            mHeight / 2,
                            r,
                            Path.Direction.CW);
                        break;
                        
                    // The large outer circle winds clockwise and the inner one counter-clockwise,
                    // so under the default non-zero winding fill the inner disc becomes a hole. As
                    // the rate rises, the hole's radius r times (1 minus rate) shrinks and the
                    // ring closes inward.
                    case OUT_TO_IN:// convergence
                        r = r - r * mRate;
                        mClippingPath.addCircle(
                            mWidth / 2,
                            mHeight / 2,
                            mWidth > mHeight ? mWidth : mHeight,
                                Path.Direction.CW);
                        mClippingPath.addCircle(mWidth / 2, mHeight / 2, r, Path.Direction.CCW);
                        break;
                        
                    // Any other direction turns clipping off by switching the type to NONE,
                    // leaving the path empty and unused.
                    default:
                        mType = ClipType.NONE;
                        break;
                }
                break;

            case PARTIAL_OUT:
                switch (mDirection) {
                    case CLOCK_WISE:// clockwise
                        mClippingPath.moveTo(mWidth / 2, mHeight / 2);
                        // The arc starts where the clockwise PARTIAL_IN wedge would end and sweeps
                        // the rest of the circle, keeping its complement. At rate 0.25 it starts
                        // 90 degrees past the start angle and sweeps 270.
                        mClippingPath.addArc(
                            new RectF(0, 0, mWidth, mHeight),
                            mStartRotation + degree,
                            360 - degree);
                        mClippingPath.lineTo(mWidth / 2, mHeight / 2);
                        mClippingPath.close();
                        break;
                        
                    case COUNTER_CLOCK_WISE:// Counter-clockwise
                        mClippingPath.moveTo(mWidth / 2, mHeight / 2);
                        // The counter-clockwise PARTIAL_IN wedge lies just before the start angle,
                        // so its complement starts at the start angle and sweeps 360 minus degree
                        // clockwise.
                        mClippingPath.addArc(
                            new RectF(0, 0, mWidth, mHeight),
                            mStartRotation,
                            360 - degree);
                        mClippingPath.lineTo(mWidth / 2, mHeight / 2);
                        mClippingPath.close();
                        break;
                        
                    // This is a ring whose counter-clockwise hole grows with the rate, so the
                    // centre is hidden first and the hidden area spreads outward.
                    case IN_TO_OUT:// spread
                        r = r * mRate;
                        mClippingPath.addCircle(
                            mWidth / 2,
                            mHeight / 2,
                            mWidth > mHeight ? mWidth : mHeight,
                                Path.Direction.CW);
                        mClippingPath.addCircle(mWidth / 2, mHeight / 2, r, Path.Direction.CCW);
                        break;
                        
                    // A disc shrinks toward the centre as the rate rises, hiding the view from the
                    // edges inward.
                    case OUT_TO_IN:// convergence
                        r = r - r * mRate;
                        mClippingPath.addCircle(mWidth / 2, mHeight / 2, r, Path.Direction.CW);
                        break;
                        
                    default:
                        mType = ClipType.NONE;
                        break;
                }
                break;
            // The path stays empty here, and clipOnDraw does not clip with it for these types.
            case NONE:
            case FULL:
            default:
                // nothing to do.
                break;
        }
    }

    /**
     * Store the new view size and rebuild the clipping path.
     * 
     * @param w new width
     * @param h new height
     * @param oldw old width
     * @param oldh old height
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilding with the stored rate fits the path to the new size. The stored rate is always
        // within 0 to 1, so the call is never ignored.
        mWidth = w;
        mHeight = h;
        setClippedRate(mRate);
    }

    /**
     * Get the width of view.
     * 
     * @return view width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Get the height of view.
     * 
     * @return Height of view
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Draw onto the clip canvas.
     * 
     * @param canvas : draw surface 
     * @return Need to draw
     */
    public boolean clipOnDraw(Canvas canvas) {
        // Returning false tells the caller to skip drawing. NONE draws without clipping, and any
        // other type intersects the canvas clip with the path built by the last setClippedRate.
        if (mType == ClipType.FULL) {
            return false;
        } else if (mType != ClipType.NONE) {
            canvas.clipPath(mClippingPath);
        }
        return true;
    }
}
