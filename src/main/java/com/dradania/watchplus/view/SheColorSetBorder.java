/*
 * A View whose background is a color-set color with an alpha taken from attributes. init reads
 * index 1 of the SheColorSetBorder styleable as the color-part number and index 0 as the alpha
 * fraction, so it relies on the order of those attributes. applyColorSet recolors the view, and in
 * the layout editor it is called with SH1 so the preview shows a color.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dradania.watchplus.R;

public class SheColorSetBorder extends View implements SheColorSetView
{
	/**
	 * SheColorPart
	 */
	private SheColorPart mBackgroundColorPart;
	/**
	 * A fraction from 0 to 1, scaled to 0–255 when applied; the default is fully opaque.
	 */
	private float mBackgroundColorAlpha = 1.0f;
	
	public SheColorSetBorder(final Context aContext)
	{
		super(aContext);
	}
	
	public SheColorSetBorder(final Context aContext, final AttributeSet aAttributeSet)
	{
		super(aContext, aAttributeSet);
		init(aAttributeSet, 0);
	}
	
	public SheColorSetBorder(final Context aContext, final AttributeSet aAttributeSet, final int aDefStyle)
	{
		super(aContext, aAttributeSet, aDefStyle);
		init(aAttributeSet, aDefStyle);
	}
	
	private void init(final AttributeSet aAttributeSet, final int aDefaultStyle)
	{
		// TypedArrayはrecycle()する必要がある
		final TypedArray a =
		getContext().obtainStyledAttributes(aAttributeSet, R.styleable.SheColorSetBorder, aDefaultStyle, 0);
		
		if (a.hasValue(1))
		{
			final int colorPart = a.getInt(1, 0);
			// Values 1–4 map to the matching part and any other value maps to ColorPart1; if the
			// attribute is missing, the field stays null.
			switch (colorPart)
			{
				case 1:
					mBackgroundColorPart = SheColorPart.ColorPart1;
				break;
				case 2:
					mBackgroundColorPart = SheColorPart.ColorPart2;
				break;
				case 3:
					mBackgroundColorPart = SheColorPart.ColorPart3;
				break;
				case 4:
					mBackgroundColorPart = SheColorPart.ColorPart4;
				break;
				default:
					mBackgroundColorPart = SheColorPart.ColorPart1;
				break;
			}
		}
		
		// Read before the edit-mode preview below, so the preview uses it.
		mBackgroundColorAlpha = a.getFloat(0, 1.0f);
		
		if (this.isInEditMode())
		{
			// Preview用の仮設定
			final SheColorSet colorSet = SheColorSet.SH1;
			applyColorSet(colorSet);
		}
		
		a.recycle();
	}
	
	@Override
	public void applyColorSet(final SheColorSet aColorSet)
	{
		setBackgroundColor(aColorSet);
	}
	
	private void setBackgroundColor(final SheColorSet aColorSet)
	{
		// The cast drops the fraction: 0.5 gives 127, not 128.
		int alpha = (int)(255 * mBackgroundColorAlpha);
		
		final int colorResId = SheColorSetUtils.getColorResId(aColorSet, mBackgroundColorPart);
		// A zero id means no color for this set and part, and the background stays as it was.
		if (colorResId != 0)
		{
			final Resources resources = getContext().getResources();
			int color = resources.getColor(colorResId);
			// Keeps the resource's RGB but replaces its alpha with the attribute alpha.
			color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
			super.setBackgroundColor(color);
		}
	}
}
