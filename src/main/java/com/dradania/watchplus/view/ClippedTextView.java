package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * This class provides drawing a TextView with a side line which will
 * be clipped to fit circle layout.
 */
public class ClippedTextView extends TextView implements IClippedView {

    /**
     * Initial font size.
     */
    private static final float FONT_SIZE = 12;

    /**
     * Thickness of lines
     */
    private static final int LINE_THICKNESS = 3;

    /**
     * Line paint
     */
    private final Paint mPaint = new Paint();

    /**
     * Clip function implementation
     */
    private final ClippedViewImpl mClippedViewImpl = new ClippedViewImpl();

    /**
     * Font size
     */
    private float mFontSize;

    /**
     * Calculation for drawing the TextView line.
     */
    private final PointF mLinePoint = new PointF(0, 0);

    /**
     * Creates a ClippedTextView with context.
     * @param context This view's context.
     */
    public ClippedTextView(Context context) {
        super(context);
        // Only this constructor forces FONT_SIZE. The XML constructors keep the size from their
        // attributes.
        super.setTextSize(FONT_SIZE);
        initialize();
    }

    /**
     * Creates a ClippedTextView with context and attribute set.
     * @param context This view's context.
     * @param attrs View paramaters.
     */
    public ClippedTextView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Creates a ClippedTextView with context, attribute set and style.
     * @param context This view's context.
     * @param attrs View paramaters.
     * @param defStyle View style.
     */
    public ClippedTextView(Context context,
                           AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Initialize ClippedTextView.
     */
    private void initialize() {
        // This is read after super's constructor, so it holds the size already applied. Every
        // later setTextSize call reapplies this stored value.
        mFontSize = super.getTextSize();
        // This is three density-independent pixels: at a density of 2.0 the line is 6 px wide.
        mPaint.setStrokeWidth(LINE_THICKNESS*getResources().getDisplayMetrics().density);
    }

    /**
     * Set the color of the text and the line
     * @param color color of text and line.
     */
    @Override
    public void setTextColor(int color) {
        // The line and the text always share one color.
        mPaint.setColor(color);
        super.setTextColor(color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDirection(ClipDirection direction) {
        mClippedViewImpl.setDirection(direction);
        // The line's x depends on the direction, so it is recomputed here and in onSizeChanged.
        setLinePoint();
    }

    /**
     * Ignores the given size and applies the font size stored at initialization.
     * @param dp Text size (unused).
     */
    @Override
    public void setTextSize(float dp) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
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
     * @param rate clipping rate.
     */
    @Override
    public void setClippedRate(float rate) {
        mClippedViewImpl.setClippedRate(rate);
        postInvalidate();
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
        mClippedViewImpl.onSizeChanged(w, h, oldw, oldh);
        // The size goes to the impl first, because setLinePoint reads its width and height.
        setLinePoint();
    }

    /**
     * Calculation for drawing the TextView line.
     */
    private void setLinePoint(){
        final int width = mClippedViewImpl.getWidth();
        final int height = mClippedViewImpl.getHeight();

        // line runs over the full height
        mLinePoint.x = 0;
        mLinePoint.y = height;

        switch(mClippedViewImpl.getDirection()){
            case RIGHT_TO_LEFT:
                // The line is inset by half the stroke so it stays fully inside. Width 100 and a 6
                // px stroke give x 97, covering 94 to 100.
                mLinePoint.x = width-(mPaint.getStrokeWidth()/2);
                break;
            case LEFT_TO_RIGHT:
                mLinePoint.x = (mPaint.getStrokeWidth()/2);
                break;
            // Other directions keep x at 0, where half the stroke falls left of the view.
            default:
                break;
        }
    }


    /**
     * Canvas drawing.
     * @param canvas This widgets rendering canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mClippedViewImpl.clipOnDraw(canvas)) {
            // The line is drawn before super.onDraw so the text paints over it. Both share the
            // same clip.
            mPaint.setColor(getCurrentTextColor());
            canvas.drawLine(mLinePoint.x, 0, mLinePoint.x, mLinePoint.y, mPaint);
            super.onDraw(canvas);
        }
    }
}
