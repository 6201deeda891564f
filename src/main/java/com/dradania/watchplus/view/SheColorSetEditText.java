/*
 * An EditText whose text color is the ColorPart1 color of the applied set and whose background is
 * a drawable chosen for each of the four color sets.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dradania.watchplus.R;

public class SheColorSetEditText extends EditText implements SheColorSetView
{
	public SheColorSetEditText(final Context aContext)
	{
		super(aContext);
	}
	
	public SheColorSetEditText(final Context aContext, final AttributeSet aAttributeSet)
	{
		super(aContext, aAttributeSet);
	}
	
	public SheColorSetEditText(final Context aContext, final AttributeSet aAttributeSet, final int aDefStyle)
	{
		super(aContext, aAttributeSet, aDefStyle);
	}
	
	@Override
	public void applyColorSet(final SheColorSet aColorSet)
	{
		final SheColorPart colorPart = SheColorPart.ColorPart1;
		final int colorResId = SheColorSetUtils.getColorResId(aColorSet, colorPart);
		// A zero id leaves the text color unchanged, but the background below is still switched.
		if (colorResId != 0)
		{
			final Resources resources = getContext().getResources();
			final int color = resources.getColor(colorResId);
			super.setTextColor(color);
		}
		
		// There is one case for each SheColorSet constant, so every set replaces the background
		// drawable.
		switch (aColorSet)
		{
			case SH1:
				super.setBackgroundResource(R.drawable.sheen_sh1_edit_text_holo_light);
			break;
			
			case SH2:
				super.setBackgroundResource(R.drawable.sheen_sh2_edit_text_holo_light);
			break;
			
			case SH3:
				super.setBackgroundResource(R.drawable.sheen_sh3_edit_text_holo_light);
			break;
			
			case SH4:
				super.setBackgroundResource(R.drawable.sheen_sh4_edit_text_holo_light);
			break;
		}
	}
}
