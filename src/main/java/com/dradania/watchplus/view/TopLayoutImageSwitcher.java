/*
 * An ImageSwitcher that puts each added image at the top and centres it horizontally, at its
 * wrap-content size.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;

public class TopLayoutImageSwitcher extends ImageSwitcher {

    public TopLayoutImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopLayoutImageSwitcher(Context context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children are always laid out at the top centre, whatever params are passed in
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT ,
                FrameLayout.LayoutParams.WRAP_CONTENT ,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // The index passes through unchanged; only the layout params are replaced.
        super.addView(child, index, params);
    }
}
