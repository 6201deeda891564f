/*
 * Wraps a CityInfo with a daylight-saving setting and a Context, and answers whether summer time
 * applies for a given watch device type. Two flags encode three settings: mAuto true means AUTO
 * whatever mDstOn holds, otherwise mDstOn picks DST_ON or DST_OFF. Instances travel between
 * components as Intent extras through saveDataTo and createFrom, which must be given the same key
 * prefix.
 */
package com.dradania.gshockplus.application;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.util.GshockplusUtil;

public class DSTCityInfo {

    private static final String EXTRA_CITY_INFO = "extra_city_info";
    private static final String EXTRA_AUTO = "extra_auto";
    private static final String EXTRA_DST_ON = "extra_dst_on";

    private final Context mContext;
    private final CityInfo mCityInfo;
    /**
     * mDstOn is read only while mAuto is false, and setDSTSetting(AUTO) leaves it untouched, so
     * after DST_ON then AUTO the setting reads AUTO while saveDataTo still writes dstOn true.
     */
    private boolean mAuto = false;
    private boolean mDstOn = false;

    public DSTCityInfo(Context context, CityInfo cityInfo, boolean auto, boolean dstOn) {
        mContext = context;
        mCityInfo = cityInfo;
        mAuto = auto;
        mDstOn = dstOn;
    }

    public DSTCityInfo(DSTCityInfo info) {
        mContext = info.mContext;
        mCityInfo = info.mCityInfo;
        mAuto = info.mAuto;
        mDstOn = info.mDstOn;
    }

    public DSTCityInfo(Context context, CityInfo cityInfo) {
        this(context, cityInfo, true, false);
    }

    /**
     * Keys are the prefix joined to each extra name, for example prefix "home_" gives
     * "home_extra_city_info". Missing flags default to AUTO with DST off, and a missing city gives
     * null instead of an instance. The Context is not carried in the Intent, so the caller
     * supplies it.
     */
    public static DSTCityInfo createFrom(Context context, Intent intent, String prefix) {
        CityInfo cityInfo = intent.getParcelableExtra(prefix + EXTRA_CITY_INFO);
        boolean auto = intent.getBooleanExtra(prefix + EXTRA_AUTO, true);
        boolean dstOn = intent.getBooleanExtra(prefix + EXTRA_DST_ON, false);

        if(cityInfo == null) return null;

        return new DSTCityInfo(context, cityInfo, auto, dstOn);
    }

    public void saveDataTo(Intent intent, String prefix) {
        intent.putExtra(prefix + EXTRA_CITY_INFO, mCityInfo);
        intent.putExtra(prefix + EXTRA_AUTO, mAuto);
        intent.putExtra(prefix + EXTRA_DST_ON, mDstOn);
    }

    public CityInfo getCityInfo() {
        return mCityInfo;
    }

    public void setDSTSetting(DSTSetting setting) {
        switch (setting) {
            case AUTO:
                mAuto = true;
                break;
            case DST_ON:
                mAuto = false;
                mDstOn = true;
                break;
            case DST_OFF:
                mAuto = false;
                mDstOn = false;
                break;
        }
    }

    public DSTSetting getDSTSetting() {
        if (mAuto) {
            return DSTSetting.AUTO;
        } else if (mDstOn) {
            return DSTSetting.DST_ON;
        } else {
            return DSTSetting.DST_OFF;
        }
    }

    /**
     * Sources are tried in order: in AUTO, a city number accepted by
     * DstWatchStateValuesCreator.isEnableDstRule uses the city's own calculation. Failing that, a
     * nonzero DST rule for the device type also uses it, and a non-empty time zone id defers to
     * the Android time zone. With none of these the answer is false. Manual settings return mDstOn
     * directly.
     */
    public boolean isSummerTime(GshockplusUtil.DeviceType deviceType) {
        if(mAuto && DstWatchStateValuesCreator.isEnableDstRule(mCityInfo.getCityNo())) {
            return mCityInfo.isSummerTime(mContext, deviceType);
        } else if(mAuto) {
            if(mCityInfo.getDstRule(deviceType) != 0) {
                return mCityInfo.isSummerTime(mContext, deviceType);
            } else if (!TextUtils.isEmpty(mCityInfo.getTimeZoneId())) {
                return mCityInfo.isSummerTimeOnAndroidTimeZone();
            } else {
                return false;
            }
        } else {
            return mDstOn;
        }
    }

    /**
     * Same decision order as the overload above, with the given date passed to each check.
     */
    public boolean isSummerTime(long date, GshockplusUtil.DeviceType deviceType) {
        if(mAuto && DstWatchStateValuesCreator.isEnableDstRule(mCityInfo.getCityNo())) {
            return mCityInfo.isSummerTime(mContext, date, deviceType);
        } else if(mAuto) {
            if(mCityInfo.getDstRule(deviceType) != 0) {
                return mCityInfo.isSummerTime(mContext, date, deviceType);
            } else if (!TextUtils.isEmpty(mCityInfo.getTimeZoneId())) {
                return mCityInfo.isSummerTimeOnAndroidTimeZone(date);
            } else {
                return false;
            }
        } else {
            return mDstOn;
        }
    }

    public static enum DSTSetting {
        AUTO,
        DST_ON,
        DST_OFF;
    }
}
