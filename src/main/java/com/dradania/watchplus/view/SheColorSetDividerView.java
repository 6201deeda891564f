/*
 * A View filled with the ColorPart4 color of the applied color set. It reads no attributes, so
 * each of its constructors only passes its arguments to View.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

public class SheColorSetDividerView extends View implements SheColorSetView
{
	public SheColorSetDividerView(final Context aContext)
	{
		super(aContext);
	}
	
	public SheColorSetDividerView(final Context aContext, final AttributeSet aAttributeSet)
	{
		super(aContext, aAttributeSet);
	}
	
	public SheColorSetDividerView(final Context aContext, final AttributeSet aAttributeSet, final int aDefStyle)
	{
		super(aContext, aAttributeSet, aDefStyle);
	}
	
	@Override
	public void applyColorSet(final SheColorSet aColorSet)
	{
		final SheColorPart colorPart = SheColorPart.ColorPart4;
		final int colorResId = SheColorSetUtils.getColorResId(aColorSet, colorPart);
		// A zero id from SheColorSetUtils leaves the background it already had.
		if (colorResId != 0)
		{
			final Resources resources = getContext().getResources();
			final int color = resources.getColor(colorResId);
			setBackgroundColor(color);
		}
	}
}
