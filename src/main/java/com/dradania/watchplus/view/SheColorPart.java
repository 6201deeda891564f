/*
 * Names the color slots that views resolve for each color set through SheColorSetUtils.
 */
package com.dradania.watchplus.view;

public enum SheColorPart
{
	ColorPart1,
	ColorPart2,
	ColorPart3,
	ColorPart4,
	ColorPart5;
}
