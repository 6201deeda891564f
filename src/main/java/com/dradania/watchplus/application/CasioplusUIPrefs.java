/*
 * Static accessors over one private SharedPreferences file that holds two UI settings: a
 * SheColorSet, stored by enum constant name, and a residence city number. Each setter writes
 * through a fresh editor with commit, which writes synchronously on the calling thread.
 */
package com.dradania.watchplus.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.view.SheColorSet;

public final class CasioplusUIPrefs
{
    private static final String FILE_NAME = "CasioplusUIPrefs";

    private static final String KEY_SHE_COLORSET = "she_colorset";
    private static final String KEY_RESIDENCE_CITY_NO = "residence_city_no";

    private CasioplusUIPrefs()
    {
        ;
    }

    public static SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context)
    {
        return getSharedPreferences(context).edit();
    }

    /**
     * Matches the stored name against every constant. A missing key gives null, which matches no
     * name. Missing or unknown names fall back to SH1.
     */
    public static SheColorSet getSheColorSet(final Context cx)
    {
        String name = getSharedPreferences(cx).getString(KEY_SHE_COLORSET, null);
        SheColorSet[] sets = SheColorSet.values();
        for (SheColorSet set : sets) {
            if (set.name().equals(name)) return set;
        }
        return SheColorSet.SH1;
    }

    public static void setSheColorSet(final Context cx, final SheColorSet aColorSet)
    {
        Log.d(Log.Tag.FILE, "setSheColorSet aColorSet=" + aColorSet);
        final SharedPreferences.Editor editor = getEditor(cx);
        // Storing the name keeps saved values valid if constants are reordered; a null aColorSet
        // throws NullPointerException at name().
        editor.putString(KEY_SHE_COLORSET, aColorSet.name());
        editor.commit();
    }

    public static int getResidenceCityNo(final Context cx)
    {
        // Returns -1 when no city has been saved.
        return getSharedPreferences(cx).getInt(KEY_RESIDENCE_CITY_NO, -1);
    }

    public static void setResidenceCityNo(final Context cx, final int aCityNo)
    {
        Log.d(Log.Tag.FILE, "setResidenceCityNo aCityNo=" + aCityNo);
        final SharedPreferences.Editor editor = getEditor(cx);
        editor.putInt(KEY_RESIDENCE_CITY_NO, aCityNo);
        editor.commit();
    }
}
