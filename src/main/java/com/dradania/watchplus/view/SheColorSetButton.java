/*
 * A Button whose text color follows the applied color set. The color part comes from the
 * textColorPart attribute of the SheColorSetTextView styleable, and applyColorSet turns that part
 * into a color resource through SheColorSetUtils.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.dradania.watchplus.R;

public class SheColorSetButton extends Button implements SheColorSetView
{
	/**
	 * テキスト部分の文字色
	 */
	private SheColorPart mTextColorPart = SheColorPart.ColorPart3;
	
	public SheColorSetButton(final Context aContext)
	{
		super(aContext);
	}
	
	public SheColorSetButton(final Context aContext, final AttributeSet aAttributeSet)
	{
		super(aContext, aAttributeSet);
		init(aAttributeSet, 0);
	}
	
	public SheColorSetButton(final Context aContext, final AttributeSet aAttributeSet, final int aDefStyle)
	{
		super(aContext, aAttributeSet, aDefStyle);
		init(aAttributeSet, aDefStyle);
	}
	
	private void init(final AttributeSet aAttributeSet, final int aDefaultStyle)
	{
		// TypedArrayはrecycle()する必要がある
		final TypedArray a =
		getContext().obtainStyledAttributes(aAttributeSet, R.styleable.SheColorSetTextView, aDefaultStyle, 0);
		
		if (a.hasValue(R.styleable.SheColorSetTextView_textColorPart))
		{
			final int colorPart = a.getInt(R.styleable.SheColorSetTextView_textColorPart, 0);
			// Any value outside 1–4, including 0, maps to ColorPart1, not to the ColorPart3
			// default of the field.
			switch (colorPart)
			{
				case 1:
					mTextColorPart = SheColorPart.ColorPart1;
				break;
				case 2:
					mTextColorPart = SheColorPart.ColorPart2;
				break;
				case 3:
					mTextColorPart = SheColorPart.ColorPart3;
				break;
				case 4:
					mTextColorPart = SheColorPart.ColorPart4;
				break;
				default:
					mTextColorPart = SheColorPart.ColorPart1;
				break;
			}
		}
		
		a.recycle();
	}
	
	@Override
	public void applyColorSet(final SheColorSet aColorSet)
	{
		setTextColor(aColorSet);
	}
	
	private void setTextColor(final SheColorSet aColorSet)
	{
		final int colorResId = SheColorSetUtils.getColorResId(aColorSet, mTextColorPart);
		// A zero id leaves the current text color unchanged.
		if (colorResId != 0)
		{
			final Resources resources = getContext().getResources();
			final int color = resources.getColor(colorResId);
			super.setTextColor(color);
		}
	}
}
