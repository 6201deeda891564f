/*
 * Static lookups that map a color set, together with a base name or a colour part, to drawable
 * names, colour resource ids and image alpha values. The views in this package call these when
 * applyColorSet runs. The helpers keep no state, and the set argument must not be null: the name
 * helper calls a method on it, and a switch on a null enum throws NullPointerException.
 */
package com.dradania.watchplus.view;

import com.dradania.watchplus.R;

public class SheColorSetUtils {

    /**
     * Builds the name as the base name, an underscore, then the set's filename suffix. The views
     * look this name up in the drawable type.
     */
    public static String getColorSetDrawableResourceName(String aBaseName, SheColorSet aSheColorSet) {
        return aBaseName + "_" + aSheColorSet.getFilenameSuffix();
    }

    /**
     * Two-level table of color set × colour part → colour resource. It returns 0 when no case
     * matches, which SheColorSetTextView reads as "keep the current colour".
     */
    public static int getColorResId(SheColorSet aSheColorSet, SheColorPart aSheColorPart) {
        int colorResId = 0;
        switch (aSheColorSet) {
            case SH1:
                switch (aSheColorPart) {
                    case ColorPart1:
                        colorResId = R.color.she_sh1_part1;
                        break;
                    case ColorPart2:
                        colorResId = R.color.she_sh1_part2;
                        break;
                    case ColorPart3:
                        colorResId = R.color.she_sh1_part3;
                        break;
                    case ColorPart4:
                        colorResId = R.color.she_sh1_part4;
                        break;
                    case ColorPart5:
                        colorResId = R.color.she_sh1_part5;
                        break;
                }
                break;
            case SH2:
                switch (aSheColorPart) {
                    case ColorPart1:
                        colorResId = R.color.she_sh2_part1;
                        break;
                    case ColorPart2:
                        colorResId = R.color.she_sh2_part2;
                        break;
                    case ColorPart3:
                        colorResId = R.color.she_sh2_part3;
                        break;
                    case ColorPart4:
                        colorResId = R.color.she_sh2_part4;
                        break;
                    case ColorPart5:
                        colorResId = R.color.she_sh2_part5;
                        break;
                }
                break;
            case SH3:
                switch (aSheColorPart) {
                    case ColorPart1:
                        colorResId = R.color.she_sh3_part1;
                        break;
                    case ColorPart2:
                        colorResId = R.color.she_sh3_part2;
                        break;
                    case ColorPart3:
                        colorResId = R.color.she_sh3_part3;
                        break;
                    case ColorPart4:
                        colorResId = R.color.she_sh3_part4;
                        break;
                    case ColorPart5:
                        colorResId = R.color.she_sh3_part5;
                        break;
                }
                break;
            case SH4:
                switch (aSheColorPart) {
                    case ColorPart1:
                        colorResId = R.color.she_sh4_part1;
                        break;
                    case ColorPart2:
                        colorResId = R.color.she_sh4_part2;
                        break;
                    case ColorPart3:
                        colorResId = R.color.she_sh4_part3;
                        break;
                    case ColorPart4:
                        colorResId = R.color.she_sh4_part4;
                        break;
                    case ColorPart5:
                        colorResId = R.color.she_sh4_part5;
                        break;
                }
                break;
        }
        return colorResId;
    }

    /**
     * Starts at 255 (opaque). Only ColorPart1 changes it: 127 for SH1 and SH3 and 25 for SH2 and
     * SH4. Any other part or set returns 255.
     */
    public static int getImageAlpha(SheColorSet aSheColorSet, SheColorPart aAlphaColorPart) {
        int imageAlpha = 255;
        switch (aSheColorSet) {
            case SH1:
                switch (aAlphaColorPart) {
                    case ColorPart1:
                        imageAlpha = 127;   // 50% * 255.0
                        break;
                }
                break;
            case SH2:
                switch (aAlphaColorPart) {
                    case ColorPart1:
                        imageAlpha = 25;    // 10% * 255.0
                        break;
                }
                break;
            case SH3:
                switch (aAlphaColorPart) {
                    case ColorPart1:
                        imageAlpha = 127;   // 50% * 255.0
                        break;
                }
                break;
            case SH4:
                switch (aAlphaColorPart) {
                    case ColorPart1:
                        imageAlpha = 25;    // 10% * 255.0
                        break;
                }
            default:
                break;
        }
        return imageAlpha;
    }
}
