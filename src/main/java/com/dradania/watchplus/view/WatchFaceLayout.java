package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Flattens every ImageView below it into one bitmap, each image centred and turned by its own
 * rotation. That bitmap is then drawn with a single alpha.
 */
public class WatchFaceLayout extends RelativeLayout {
    private int mAlpha = 255;
    private final ArrayList<Float> mDrawableRotationList = new ArrayList<Float>();
	private final ArrayList<Drawable> mDrawableList = new ArrayList<Drawable>();
	private Drawable mDrawable;

	public WatchFaceLayout(Context context) {
		super(context);
		initialize();
	}

	public WatchFaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public WatchFaceLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
	    // ViewGroups skip onDraw by default; without this, nothing would be drawn.
	    setWillNotDraw(false);
	}

	@Override
	public void setAlpha(float alpha) {
		// Stored as 0 to 255, so 0.5 gives 128. The view's own alpha property is left untouched;
		// only the combined image fades.
		mAlpha = Math.round(255 * alpha);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setCombinedDrawable(getMeasuredWidth(), getMeasuredHeight());
		mDrawable.setAlpha(mAlpha);
		mDrawable.draw(canvas);
	}

    // Children are not drawn directly; their images are combined and drawn in onDraw
    @Override
    protected void dispatchDraw(Canvas canvas) {
        setCombinedDrawable(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setCombinedDrawable(w, h);
    }

    private void setCombinedDrawable(int w, int h) {
        mDrawableList.clear();
        mDrawableRotationList.clear();
        getDrawableFromChildren(this);

        // A new bitmap is built on every call. The previous one is not recycled, as the window may
        // still draw it from the display list it was recorded in; it goes with its drawable.
        // createBitmap throws if w or h is zero, so an empty layout gets a one-pixel bitmap that
        // its empty bounds leave undrawn.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        for (int i = 0, size = mDrawableList.size(); i < size; ++i) {
            Drawable d = mDrawableList.get(i);
            int dWidth = d.getIntrinsicWidth();
            int dHeight = d.getIntrinsicHeight();
            // Centres each image by its intrinsic size: w 200 with an image width of 50 gives left
            // 75.
            int dLeft = w / 2 - dWidth / 2;
            int dTop = h / 2 - dHeight / 2;
            d.setBounds(dLeft, dTop, dWidth + dLeft, dHeight + dTop);
            c.save();
            // Degrees from the child's getRotation(), turned about the layout's centre.
            c.rotate(mDrawableRotationList.get(i), w / 2, h / 2);
            d.draw(c);
            c.restore();
        }

        mDrawable = new BitmapDrawable(getResources(), bitmap);
        mDrawable.setBounds(0, 0, w, h);
    }

	private void getDrawableFromChildren(View v) {
		// Depth-first in child order, so later ImageViews are painted over earlier ones.
		if (v instanceof ViewGroup) {
			int caCount = ((ViewGroup) v).getChildCount();
			for (int i = 0; i < caCount; i++) {
				getDrawableFromChildren(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof ImageView) {
			Drawable d = ((ImageView) v).getDrawable();
			// Rotation and drawable are added together so both lists stay index-aligned. An
			// ImageView with no image adds neither.
			if (d != null) {
				mDrawableRotationList.add(((ImageView) v).getRotation());
				mDrawableList.add(d);
			}
		}
	}
}
