/*
 * A RelativeLayout that clips the drawing of its children to a rectangle read from XML attributes
 * as left, top, width and height. When the rectangle is empty, which is the default when the
 * attributes are missing or the layout is built with the one-argument constructor, nothing is
 * clipped.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dradania.watchplus.R;

public class ClipRectRelativeLayout extends RelativeLayout
{
    private final RectF mClipRect = new RectF();

    public ClipRectRelativeLayout(Context context)
    {
        super(context);
    }

    public ClipRectRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttrs(attrs, 0);
    }

    public ClipRectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs, defStyleAttr);
    }

    private void initAttrs(AttributeSet attrs, int defStyle)
    {
        // Reads the ClipRectImageView styleable; each index holds the value named by its local
        // variable, and a missing value gives 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClipRectImageView, defStyle, 0);
        float left = a.getDimension(1, 0);
        float width = a.getDimension(3, 0);
        float top = a.getDimension(2, 0);
        float height = a.getDimension(0, 0);
        // Example: left 10, width 50, top 20, height 30 gives the rect (10, 20, 60, 50).
        mClipRect.set(left, top, left + width, top + height);
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // RectF.isEmpty is true when the width or height is zero or less, so a zero width or
        // height turns clipping off.
        if (mClipRect.isEmpty() == false) {
            // dispatchDraw draws only the children, so the layout's own background is drawn
            // unclipped.
            canvas.clipRect(mClipRect);
        }
        super.dispatchDraw(canvas);
    }
}
