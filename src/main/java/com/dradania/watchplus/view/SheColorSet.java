/*
 * Four color sets, each holding the suffix that SheColorSetCheckBox builds into drawable names
 * such as sheen_sh1_<base>.
 */
package com.dradania.watchplus.view;

public enum SheColorSet
{
	SH1("sh1"),
	SH2("sh2"),
	SH3("sh3"),
	SH4("sh4");
	
	private final String mFilenameSuffix;
	
	private SheColorSet(final String aFilenameSuffix)
	{
		mFilenameSuffix = aFilenameSuffix;
	}
	
	public String getFilenameSuffix()
	{
		return mFilenameSuffix;
	}
}
