/*
 * A RadioButton whose look follows the color set. applyColorSet replaces the button graphic with
 * an empty StateListDrawable, which draws nothing, and puts a per-set radio drawable in the
 * background, so the whole checked/unchecked image comes from the background.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dradania.watchplus.R;

public class SheColorSetRadioButton extends RadioButton implements SheColorSetView {
    public SheColorSetRadioButton(Context context) {
        super(context);
    }

    public SheColorSetRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheColorSetRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyColorSet(SheColorSet aSheColorSet) {
        // SH1 to SH4 each get their own background resource. Any other value leaves both the
        // button graphic and the background as they were.
        switch (aSheColorSet) {
            case SH1:
                super.setButtonDrawable(new StateListDrawable());
                super.setBackgroundResource(R.drawable.sheen_sh1_btn_radio);
                break;
            case SH2:
                super.setButtonDrawable(new StateListDrawable());
                super.setBackgroundResource(R.drawable.sheen_sh2_btn_radio);
                break;
            case SH3:
                super.setButtonDrawable(new StateListDrawable());
                super.setBackgroundResource(R.drawable.sheen_sh3_btn_radio);
                break;
            case SH4:
                super.setButtonDrawable(new StateListDrawable());
                super.setBackgroundResource(R.drawable.sheen_sh4_btn_radio);
                break;
        }
    }
}
