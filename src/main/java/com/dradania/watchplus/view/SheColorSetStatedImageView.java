/*
 * An image view built on SheColorSetImageView that shows its own pressed and disabled looks. After
 * the parent loads the color-set image, applyColorSet mutates and wraps it and sets it back.
 * drawableStateChanged then recomputes the alpha or grey filter from the view's real state each
 * time that state changes.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

public class SheColorSetStatedImageView extends SheColorSetImageView {

    public SheColorSetStatedImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public SheColorSetStatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SheColorSetStatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    @Override
    public void applyColorSet(SheColorSet aSheColorSet) {
        super.applyColorSet(aSheColorSet);
        Drawable imageDrawable = this.getDrawable();
        if (imageDrawable != null) {
            // Mutating first means the alpha and filter changes below touch only this view's
            // drawable, not other drawables loaded from the same resource.
            imageDrawable.mutate();
            Drawable wrapped = DrawableCompat.wrap(imageDrawable);
            // The preset state is only a starting point. refreshDrawableState below makes
            // drawableStateChanged apply the view's actual enabled and pressed state.
            wrapped.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
            this.setImageDrawable(wrapped);
        }
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable imageDrawable = this.getDrawable();
        if (imageDrawable != null) {
            int[] state = getDrawableState();
            boolean isEnabled = false;
            boolean isPressed = false;
            for (int aState : state) {
                if (aState == android.R.attr.state_enabled) {
                    isEnabled = true;
                } else if (aState == android.R.attr.state_pressed) {
                    isPressed = true;
                }
            }
            // The old filter is cleared first so the pressed tint goes away once the press ends.
            imageDrawable.clearColorFilter();
            if (!isEnabled) {
                imageDrawable.setAlpha(76);
            } else if (isPressed) {
                // SRC_IN keeps the image's shape from its own alpha but fills it with the filter
                // colour, which carries alpha 0xb2.
                imageDrawable.setColorFilter(0xb2777777, PorterDuff.Mode.SRC_IN);
            } else {
                imageDrawable.setAlpha(255);
            }
            invalidate();
        }
    }
}
