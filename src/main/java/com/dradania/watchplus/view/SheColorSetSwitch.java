/*
 * A SwitchCompat whose thumb and track are tinted per color set. Each applyColorSet call loads
 * fresh appcompat switch drawables, sets the set's colour state lists on them as tints, installs
 * them and refreshes the drawable state. Because new drawables are made on every call, earlier
 * tints never carry over.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dradania.watchplus.R;

public class SheColorSetSwitch extends SwitchCompat implements SheColorSetView {

    public SheColorSetSwitch(Context context) {
        super(context);
    }

    public SheColorSetSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheColorSetSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyColorSet(SheColorSet aSheColorSet) {
        // Wrapping lets DrawableCompat.setTintList tint the drawable on every API level that
        // appcompat supports.
        Drawable thumbDrawable =
                DrawableCompat.wrap(
                        ContextCompat.getDrawable(
                                this.getContext(),
                                R.drawable.abc_switch_thumb_material
                        )
                );
        Drawable trackDrawable =
                DrawableCompat.wrap(
                        ContextCompat.getDrawable(
                                this.getContext(),
                                R.drawable.abc_switch_track_mtrl_alpha
                        )
                );

        // Each of SH1 to SH4 has its own thumb and track colour state lists, so the colours follow
        // the switch's states. Any other value installs the drawables untinted.
        switch (aSheColorSet) {
            case SH1:
                DrawableCompat.setTintList(
                        thumbDrawable,
                        ContextCompat.getColorStateList(
                                this.getContext(),
                                R.color.sheen_sh1_switch_thumb
                        )
                );
                DrawableCompat.setTintList(
                        trackDrawable,
                        ContextCompat.getColorStateList(
                                this.getContext(),
                                R.color.sheen_sh1_switch_track
                        )
                );
                break;
            case SH2:
                DrawableCompat.setTintList(
                        thumbDrawable,
                        ContextCompat.getColorStateList(
                                this.getContext(),
                                R.color.sheen_sh2_switch_thumb
                        )
                );
                DrawableCompat.setTintList(
                        trackDrawable,
                        ContextCompat.getColorStateList(
                                this.getContext(),
                                R.color.sheen_sh2_switch_track
                        )
                );
                break;
            case SH3:
                DrawableCompat.setTintList(
                        thumbDrawable,
                        ContextCompat.getColorStateList(
                                this.getContext(),
                                R.color.sheen_sh3_switch_thumb
                        )
                );
                DrawableCompat.setTintList(
                        trackDrawable,
                        ContextCompat.getColorStateList(
                                this.getContext(),
                                R.color.sheen_sh3_switch_track
                        )
                );
                break;
            case SH4:
                DrawableCompat.setTintList(
                        thumbDrawable,
                        ContextCompat.getColorStateList(
                                this.getContext(),
                                R.color.sheen_sh4_switch_thumb
                        )
                );
                DrawableCompat.setTintList(
                        trackDrawable,
                        ContextCompat.getColorStateList(
                                this.getContext(),
                                R.color.sheen_sh4_switch_track
                        )
                );
                break;
        }
        setThumbDrawable(thumbDrawable);
        setTrackDrawable(trackDrawable);
        // Makes the newly set tint lists pick the colour for the switch's current state.
        refreshDrawableState();
    }
}
