/*
 * A CheckBox whose button drawable is looked up by name for each color set, made from "sheen_",
 * the set's suffix, "_" and a base name taken from the buttonBaseName attribute or
 * setButtonBaseName. The last applied set is remembered, so changing the base name reapplies it
 * right away.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dradania.watchplus.R;

public class SheColorSetCheckBox extends CheckBox implements SheColorSetView{
	/**
	 * While this is null, applyColorSet only records the set and leaves the drawable as it is.
	 */
	private String mImageResourceBaseName = null;
	
	private SheColorSet mSheColorSet = null;
	
	public SheColorSetCheckBox(final Context aContext)
	{
		super(aContext);
	}
	
	public SheColorSetCheckBox(final Context aContext, final AttributeSet aAttributeSet)
	{
		super(aContext, aAttributeSet);
		init(aAttributeSet, 0);
	}
	
	public SheColorSetCheckBox(final Context aContext, final AttributeSet aAttributeSet, final int aDefStyle)
	{
		super(aContext, aAttributeSet, aDefStyle);
		init(aAttributeSet, aDefStyle);
	}
	
	private void init(final AttributeSet aAttributeSet, final int aDefaultStyle)
	{
		// TypedArrayはrecycle()する必要がある
		final TypedArray a =
		getContext().obtainStyledAttributes(aAttributeSet, R.styleable.SheColorSetCheckBox, aDefaultStyle, 0);
		
		if (a.hasValue(R.styleable.SheColorSetCheckBox_buttonBaseName)){
			
			mImageResourceBaseName = a.getString(R.styleable.SheColorSetCheckBox_buttonBaseName);
			
		}
		a.recycle();
	}

	@Override
	public void applyColorSet(SheColorSet aColorSet) {
		// Saved before the null check so that a later setButtonBaseName can apply it.
		mSheColorSet = aColorSet;
		
		if ((mImageResourceBaseName) != null){
			
			Context context = this.getContext();
			Resources resources = context.getResources();
			final String packageName = "com.dradania.watchplus";
			// Example: SH2 with base name "check" looks up drawable sheen_sh2_check in the fixed
			// package above.
			String imageName = "sheen_" + aColorSet.getFilenameSuffix() + "_" + mImageResourceBaseName;
			int imageId = resources.getIdentifier(imageName,
					"drawable",
					packageName);
			if (imageId == 0) {
				// getIdentifier returns 0 when no such drawable exists; the exception reaches
				// whoever called applyColorSet or setButtonBaseName.
				throw new Resources.NotFoundException(imageName);
			}
			setButtonDrawable(imageId);
			
		}
	}
	
	/**
	 * Before any color set has been applied, this only stores the name; after that, it swaps the
	 * drawable at once.
	 */
	public void setButtonBaseName(String ButtonBase)
	{
		mImageResourceBaseName = ButtonBase;
		if (mSheColorSet != null)
		{
			applyColorSet(mSheColorSet);
		}
	}
}
