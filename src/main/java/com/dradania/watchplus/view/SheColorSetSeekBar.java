/*
 * A SeekBar whose thumb and progress track are swapped for per-color-set drawables when
 * applyColorSet is called. No state is kept between calls, so the last applied set decides the
 * look, and the bar keeps its default drawables until the first call.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.dradania.watchplus.R;

public class SheColorSetSeekBar extends SeekBar implements SheColorSetView {
    public SheColorSetSeekBar(Context context) {
        super(context);
    }

    public SheColorSetSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheColorSetSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyColorSet(SheColorSet aSheColorSet) {
        // The thumb and the track are always replaced together so both match the same set. A value
        // outside SH1 to SH4 leaves both unchanged.
        switch (aSheColorSet) {
            case SH1:
                super.setThumb(ContextCompat.getDrawable(this.getContext(),
                        R.drawable.sheen_slider_thumb_sh1));
                super.setProgressDrawable(ContextCompat.getDrawable(this.getContext(),
                        R.drawable.sheen_sh1_seekbar));
                break;
            case SH2:
                super.setThumb(ContextCompat.getDrawable(this.getContext(),
                        R.drawable.sheen_slider_thumb_sh2));
                super.setProgressDrawable(ContextCompat.getDrawable(this.getContext(),
                        R.drawable.sheen_sh2_seekbar));
                break;
            case SH3:
                super.setThumb(ContextCompat.getDrawable(this.getContext(),
                        R.drawable.sheen_slider_thumb_sh3));
                super.setProgressDrawable(ContextCompat.getDrawable(this.getContext(),
                        R.drawable.sheen_sh3_seekbar));
                break;
            case SH4:
                super.setThumb(ContextCompat.getDrawable(this.getContext(),
                        R.drawable.sheen_slider_thumb_sh4));
                super.setProgressDrawable(ContextCompat.getDrawable(this.getContext(),
                        R.drawable.sheen_sh4_seekbar));
                break;
        }
    }
}
