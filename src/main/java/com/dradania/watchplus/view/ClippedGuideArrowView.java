package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * This class provides drawing a guide arrow which will
 * be clipped to fit circle layout.
 */
public class ClippedGuideArrowView extends View
        implements IClippedView {

    /**
     * Direction of guide arrow
     */
    public enum GuideDirection {
        /** Bottom Right to Top Left **/
        BOTTOM_RIGHT_TO_TOP_LEFT,
        /** Bottom Left to Top Right **/
        BOTTOM_LEFT_TO_TOP_RIGHT,
        /** Top Right to Bottom Left **/
        TOP_RIGHT_TO_BOTTOM_LEFT,
        /** Top Left to Bottom Right **/
        TOP_LEFT_TO_BOTTOM_RIGHT
    }

    /**
     * Only the BOTTOM_LEFT_TO_TOP_RIGHT branch with a corner point uses this. sin(0.78) is about
     * 0.703, so each head offset is ARROW_HEAD_SIZE * 0.703, about 7 px before the int cast.
     */
    private final static float ARROW_RADIAN = (float) 0.78;

    /**
     * Size of arrow head lines
     */
    private static final int ARROW_HEAD_SIZE = 10;

    /**
     * Margin sizes from view corner
     */
    private static final int ARROW_HEAD_MARGIN = 4;

    /**
     * Thickness of lines
     */
    private static final int ARROW_THICKNESS = 3;

    /**
     * Line paint
     */
    private final Paint mPaint = new Paint();

    /**
     * Clip function implementation
     */
    private final ClippedViewImpl mClippedViewImpl = new ClippedViewImpl();

    /**
     * Direction of Guide Arrow
     */
    private GuideDirection mGuideDirection = GuideDirection.BOTTOM_LEFT_TO_TOP_RIGHT;

    /**
     * Corner Point.
     */
    private Point mCornerPoint = null;

    /**
     * Calculation start point of a line drawing.
     */
    private Point mStartPoint;

    /**
     * Calculation corner of a line drawing.
     */
    private Point mEdgePoint;

    /**
     * Calculation end point of a line drawing.
     */
    private Point mEndPoint;

    /**
     * Calculation end head start point of a line drawing.
     */
    private Point mStartHeadPoint;

    /**
     * Calculation end head end point of a line drawing.
     */
    private Point mEndHeadPoint;

    /**
     * Alpha of the line paint (0 to 255)
     */
    private int mAlpha = 0xFF;

    /**
     * Creates a ClippedGuideArrowView with context.
     * @param context This view's context.
     */
    public ClippedGuideArrowView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Creates a ClippedGuideArrowView with context and attribute set.
     * @param context This view's context.
     * @param attrs View paramaters.
     */
    public ClippedGuideArrowView(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Creates a ClippedGuideArrowView with context, attribute set and style.
     * @param context This view's context.
     * @param attrs View paramaters.
     * @param defStyle View style.
     */
    public ClippedGuideArrowView(Context context,
                           AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Initialize ClippedGuideArrowView.
     */
    private void initialize() {
        // The stroke width is in raw pixels and is not scaled by display density.
        mPaint.setStrokeWidth(ARROW_THICKNESS);
        mPaint.setAntiAlias(true);
    }

    /**
     * Set guide patern.
     * @param guidPat mGuideDirection
     */
    public void setGuidePatern(GuideDirection guidPat){
        // This takes effect only at the next setClippedRate or size change, which recompute the
        // points. No redraw is requested here.
        mGuideDirection = guidPat;
    }

    /**
     * Set corner point coordinate.
     * @param cornerPoint corner point coordinates.
     */
    public void setCornerPoint(Point cornerPoint){
        // The Point is kept as given and later copied to mEdgePoint. Like the direction, it applies
        // at the next setClippedRate or size change. Null switches to the fixed layouts built from
        // width and height alone.
        mCornerPoint = cornerPoint;
    }
    /**
     * Set the color to draw the arrow
     * @param color color of the arrow lines.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        postInvalidate();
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
     * Set this alpha.
     * @param alpha Alpha value. 0.0 is completely transparent and 1.0 is no transparent.
     */
    @Override
    public void setAlpha(float alpha) {
        // super.setAlpha is not called, so the View's own alpha stays as it is and only the line
        // paint fades. For example, 0.5 gives Math.round(127.5) = 128.
        mAlpha = Math.round(alpha * 0xFF);
        postInvalidate();
    }

    /**
     * {@inheritDoc}
     * @param rate clipping rate.
     */
    @Override
    public void setClippedRate(float rate) {
        mClippedViewImpl.setClippedRate(rate);
        // Recomputing here applies any pending direction or corner point before the redraw.
        calcArrowPoint();
        postInvalidate();
    }

    /**
     * Calculation arrow point.
     */
    private void calcArrowPoint(){
        final int width = mClippedViewImpl.getWidth();
        final int height = mClippedViewImpl.getHeight();

        // calculate arrow line
        if(mCornerPoint != null){
            // This is a copy of the caller's corner point. The BOTTOM_RIGHT_TO_TOP_LEFT
            // case below changes only the copy's x.
            mEdgePoint = new Point(mCornerPoint.x, mCornerPoint.y);
            switch(mGuideDirection) {
                // A null direction makes this switch throw NullPointerException.
                default:
                case BOTTOM_LEFT_TO_TOP_RIGHT: {
                    int margin_x;
                    int margin_y;
                    // calculation start point.
                    mStartPoint = new Point(1, height);

                    // This compares the corner's distance from the top with its distance from the
                    // right edge. With width 100 and corner (60, 50), 50 > 40, so the arrow ends
                    // on the top edge at (40, 0). With corner (20, 50) it ends on the right edge
                    // at (100, 50).
                    if (mEdgePoint.y > width - mEdgePoint.x) {
                        margin_x = mEdgePoint.x;
                    } else {
                        margin_x = 0;
                    }

                    if (mEdgePoint.y > width - mEdgePoint.x) {
                        margin_y = 0;
                    } else {
                        margin_y = mEdgePoint.y;
                    }

                    mEndPoint = new Point(width - margin_x,0 + margin_y);

                    // Drawing arrow head.
                    if(margin_x == 0){
                        mStartHeadPoint = new Point(
                                ((int)(mEndPoint.x - (ARROW_HEAD_SIZE * Math.sin(ARROW_RADIAN)))),
                                (int)(mEndPoint.y + (ARROW_HEAD_SIZE * Math.sin(ARROW_RADIAN))));
                        mEndHeadPoint = new Point(
                                ((int)(mEndPoint.x - (ARROW_HEAD_SIZE * Math.sin(ARROW_RADIAN)))),
                                (int)(mEndPoint.y - (ARROW_HEAD_SIZE * Math.sin(ARROW_RADIAN))));
                    }else{
                        // When the end is on the top edge, both head lines go down, giving an
                        // upward-pointing head.
                        mStartHeadPoint = new Point(
                                ((int)(mEndPoint.x + (ARROW_HEAD_SIZE * Math.sin(ARROW_RADIAN)))),
                                (int)(mEndPoint.y + (ARROW_HEAD_SIZE * Math.sin(ARROW_RADIAN))));
                        mEndHeadPoint = new Point(
                                ((int)(mEndPoint.x - (ARROW_HEAD_SIZE * Math.sin(ARROW_RADIAN)))),
                                (int)(mEndPoint.y + (ARROW_HEAD_SIZE * Math.sin(ARROW_RADIAN))));
                    }
                }
                break;
                case TOP_LEFT_TO_BOTTOM_RIGHT: {
                    // calculation start point.
                    mStartPoint = new Point(1, 0);

                    // margin_y holds the x inset and margin_x the y inset, as mEndPoint uses them.
                    // With width 100, height 200 and corner (50, 100), 100 > 50, so the end is
                    // (96, 200), 4 px in from the right edge. Otherwise the end is 4 px up from
                    // the bottom.
                    int margin_y = height - mEdgePoint.y > width - mEdgePoint.x? ARROW_HEAD_MARGIN: 0;
                    int margin_x = height - mEdgePoint.y > width - mEdgePoint.x? 0: ARROW_HEAD_MARGIN;
                    mEndPoint = new Point(width - margin_y,height - margin_x);

                    // The head lines go up and left from the end, so the head points down-right.
                    mStartHeadPoint = new Point(mEndPoint.x,mEndPoint.y - ARROW_HEAD_SIZE);
                    mEndHeadPoint = new Point(mEndPoint.x - ARROW_HEAD_SIZE,mEndPoint.y);
                }
                break;
                case TOP_RIGHT_TO_BOTTOM_LEFT: {
                    // calculation start point.
                    mStartPoint = new Point(width - 1, 0);
                    // Here the corner point only bends the line. The end is always the bottom-left
                    // corner.
                    mEndPoint = new Point(0,height + 0);

                    mStartHeadPoint = new Point(mEndPoint.x,mEndPoint.y - ARROW_HEAD_SIZE);
                    mEndHeadPoint = new Point(mEndPoint.x + ARROW_HEAD_SIZE,mEndPoint.y);
                }
                break;
                case BOTTOM_RIGHT_TO_TOP_LEFT:{
                    // calculation start point.
                    mStartPoint = new Point(width - 1, height);
                    mEndPoint = new Point(0,0);
                    // This moves the bend onto the start x so the first segment is vertical.
                    mEdgePoint.x = mStartPoint.x;
                    mStartHeadPoint = new Point(mEndPoint.x + ARROW_HEAD_SIZE,mEndPoint.y);
                    mEndHeadPoint = new Point(mEndPoint.x,mEndPoint.y + ARROW_HEAD_SIZE);
                }
                break;
            }
        } else {
            // calculate arrow line
            switch(mGuideDirection){
                default:
                case BOTTOM_LEFT_TO_TOP_RIGHT: {
                    // calculation start point.
                    mStartPoint = new Point(1, height);

                    // Without a corner point the bend sits at y = width, so the second segment
                    // runs at about 45 degrees to the top-right corner. With width 100 and height
                    // 300 the bend is at (1, 100).
                    mEdgePoint = new Point(1, width);

                    mEndPoint = new Point(width - 1,1);
                    mStartHeadPoint = new Point(mEndPoint.x - ARROW_HEAD_SIZE, mEndPoint.y);
                    mEndHeadPoint = new Point(mEndPoint.x - 1, mEndPoint.y + ARROW_HEAD_SIZE);
                }
                break;
                case TOP_LEFT_TO_BOTTOM_RIGHT: {
                    // calculation start point.
                    mStartPoint = new Point(1, 0);

                    // A bend at y = height - width gives a roughly 45 degree run to the
                    // bottom-right. With width 100 and height 300 the bend is at (1, 200). When
                    // height is less than width, the bend lies above the view.
                    mEdgePoint = new Point(1, height - width);

                    mEndPoint = new Point(width - 1, height - 1);
                    mStartHeadPoint = new Point(mEndPoint.x, mEndPoint.y - ARROW_HEAD_SIZE);
                    mEndHeadPoint = new Point(mEndPoint.x - ARROW_HEAD_SIZE, mEndPoint.y);
                }
                break;
                case TOP_RIGHT_TO_BOTTOM_LEFT: {
                    // calculation start point.
                    mStartPoint = new Point(width - 1, 0);

                    mEdgePoint = new Point(width - 1, height - width);

                    mEndPoint = new Point(1, height - 1);
                    mStartHeadPoint = new Point(mEndPoint.x, mEndPoint.y - ARROW_HEAD_SIZE);
                    mEndHeadPoint = new Point(mEndPoint.x + ARROW_HEAD_SIZE, mEndPoint.y);
                }
                break;
                case BOTTOM_RIGHT_TO_TOP_LEFT: {
                    // calculation start point.

                    mStartPoint = new Point(width - 1, height);
                    mEdgePoint = new Point(width - 1, width);
                    mEndPoint = new Point(1, 1);
                    mStartHeadPoint = new Point(mEndPoint.x + ARROW_HEAD_SIZE, mEndPoint.y);
                    mEndHeadPoint = new Point(mEndPoint.x, mEndPoint.y + ARROW_HEAD_SIZE);
                }
                break;
            }
        }
    }

    /**
     * This method is lead all init value according to view size.
     * @param w Width is setted.
     * @param h Height is setted.
     * @param oldw Previous width.
     * @param oldh previous heigth.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The impl must get the new size first, because calcArrowPoint reads its width and height.
        mClippedViewImpl.onSizeChanged(w, h, oldw, oldh);
        calcArrowPoint();
    }

    /**
     * Canvas drawing.
     * @param canvas This widgets rendering canvas.
     */
    @Override
    protected void onDraw(Canvas canvas){
        // This is set on every draw because Paint.setColor also sets alpha from the color, which
        // would undo setAlpha after a later setColor.
        mPaint.setAlpha(mAlpha);

        // mStartPoint stays null until the first size change or setClippedRate. calcArrowPoint
        // sets all five points together, so this one check covers them all.
        if (mStartPoint != null && mClippedViewImpl.clipOnDraw(canvas)) {
            // draw arrow line
            canvas.drawLine(mStartPoint.x, mStartPoint.y, mEdgePoint.x,
                    mEdgePoint.y, mPaint);
            canvas.drawLine(mEdgePoint.x, mEdgePoint.y, mEndPoint.x,
                    mEndPoint.y, mPaint);
            canvas.drawLine(mEndPoint.x, mEndPoint.y, mStartHeadPoint.x,
                    mStartHeadPoint.y, mPaint);
            canvas.drawLine(mEndHeadPoint.x, mEndHeadPoint.y, mEndPoint.x,
                    mEndPoint.y, mPaint);
        }
    }
}
