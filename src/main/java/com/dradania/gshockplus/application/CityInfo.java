package com.dradania.gshockplus.application;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.FileReader;
import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.gshockplus.util.Log;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * One city of the DST / world-time city list, read from the config's city text assets.
 * <p>
 * Every line of the three files has the same comma-separated columns (lines starting with '#'
 * and blank lines are skipped):
 * <pre>
 * no,city,country,displayCity,displayCountry,timeZone,dstDiff,dstRule,timeZoneId,latitude,longitude,group,icon,models[,DEVICE=timeZone/dstDiff/dstRule ...]
 * </pre>
 * <ul>
 * <li>no: city number, unique over all three files (the watch's city code).</li>
 * <li>displayCity/displayCountry: the names the app shows; empty means city/country.</li>
 * <li>timeZone: offset from UTC in hours, written as in the world map's zone table ("+9",
 * "-3:30", "0").</li>
 * <li>dstDiff: DST offset in minutes (0 when the city has no DST).</li>
 * <li>dstRule: rule number in the DST rule table (0 none, -1 always DST).</li>
 * <li>timeZoneId: Android time-zone id, may be empty.</li>
 * <li>latitude/longitude: map point in degrees, both empty when the city has none.</li>
 * <li>group: map zoom group; the city is drawn when its group is not above the visible one.</li>
 * <li>icon: drawable name of the city icon, may be empty.</li>
 * <li>models: "*" for every device type, "-" for none, or DeviceType names joined by ';' for
 * which the city may be chosen as world-time city.</li>
 * <li>DEVICE=...: per-device-type values replacing timeZone/dstDiff/dstRule for that type.</li>
 * </ul>
 */
public class CityInfo implements Parcelable, Comparable<CityInfo> {

    /**
     * Which list a city comes from.
     */
    public enum CityType {
        /** A home-time city of the watch's own table (mHTCityListFilePath). */
        HT,
        /** A world-time city of the watch's own table (mWTCityListFilePath). */
        WT,
        /** A city of the app's world-time list and map (mMapPointListFilePath). */
        WT_APP
    }

    /** City number of the UTC pseudo-city. */
    private static final int CITY_NO_UTC = 65534;

    /** Virtual (sea) cities, one per time zone; same range as the map's CityLocation. */
    private static final int VIRTUAL_CITY_START_NO = 9000;
    private static final int VIRTUAL_CITY_END_NO = 9999;

    private static final int INDEX_NO = 0;
    private static final int INDEX_CITY = 1;
    private static final int INDEX_COUNTRY = 2;
    private static final int INDEX_DISPLAY_CITY = 3;
    private static final int INDEX_DISPLAY_COUNTRY = 4;
    private static final int INDEX_TIME_ZONE = 5;
    private static final int INDEX_DST_DIFF = 6;
    private static final int INDEX_DST_RULE = 7;
    private static final int INDEX_TIME_ZONE_ID = 8;
    private static final int INDEX_LATITUDE = 9;
    private static final int INDEX_LONGITUDE = 10;
    private static final int INDEX_GROUP = 11;
    private static final int INDEX_ICON = 12;
    private static final int INDEX_MODELS = 13;
    private static final int VALUE_LENGTH = 14;

    private static final String MODELS_ALL = "*";
    private static final String MODELS_NONE = "-";

    /** Watch offsets (basic setting bytes) are counted in 15-minute steps. */
    private static final int WATCH_OFFSET_STEP_MINUTES = 15;
    /** Basic setting bytes of the 2nd city's zone and DST offset. */
    private static final int BASIC_INDEX_2ND_CITY_TIME_ZONE = 4;
    private static final int BASIC_INDEX_2ND_CITY_DST_OFFSET = 5;

    private static final int VALUE_TIME_ZONE = 0;
    private static final int VALUE_DST_DIFF = 1;
    private static final int VALUE_DST_RULE = 2;

    private final int mCityNo;
    private final CityType mCityType;
    private final String mCity;
    private final String mCountry;
    private final String mDisplayCity;
    private final String mDisplayCountry;
    private final int mTimeZone;
    private final int mDstDiff;
    private final int mDstRule;
    private final String mTimeZoneId;
    private final LatLng mLatLng;
    private final int mGroup;
    private final String mIconFileName;
    /** null: world time allowed for every device type. */
    private final Set<String> mEnableWTModels;
    /** DeviceType name to {timeZone, dstDiff, dstRule}. */
    private final Map<String, int[]> mDeviceValues;

    private CityInfo(int aCityNo, CityType aCityType, String aCity, String aCountry,
            String aDisplayCity, String aDisplayCountry, int aTimeZone, int aDstDiff, int aDstRule,
            String aTimeZoneId, LatLng aLatLng, int aGroup, String aIconFileName,
            Set<String> aEnableWTModels, Map<String, int[]> aDeviceValues) {
        mCityNo = aCityNo;
        mCityType = aCityType;
        mCity = aCity;
        mCountry = aCountry;
        mDisplayCity = aDisplayCity;
        mDisplayCountry = aDisplayCountry;
        mTimeZone = aTimeZone;
        mDstDiff = aDstDiff;
        mDstRule = aDstRule;
        mTimeZoneId = aTimeZoneId;
        mLatLng = aLatLng;
        mGroup = aGroup;
        mIconFileName = aIconFileName;
        mEnableWTModels = aEnableWTModels;
        mDeviceValues = aDeviceValues;
    }

    /**
     * @return the city number (the watch's city code)
     */
    public int getCityNo() {
        return mCityNo;
    }

    /**
     * @return the list the city comes from
     */
    public CityType getCityType() {
        return mCityType;
    }

    /**
     * @return the city name; empty for a placeholder city
     */
    public String getCity() {
        return mCity;
    }

    /**
     * @return the country name
     */
    public String getCountry() {
        return mCountry;
    }

    /**
     * @return the city name the app shows, never null
     */
    public String getDisplayCityForApp() {
        return mDisplayCity;
    }

    /**
     * @return the country name the app shows, never null
     */
    public String getDisplayCountryForApp() {
        return mDisplayCountry;
    }

    /**
     * @return the map zoom group
     */
    public int getGroup() {
        return mGroup;
    }

    /**
     * @return the drawable name of the city icon, empty when there is none
     */
    public String getIconFileName() {
        return mIconFileName;
    }

    /**
     * @return the map point, or null when the city has none
     */
    public LatLng getLatLng() {
        return mLatLng;
    }

    /**
     * @return the Android time-zone id, empty when unknown
     */
    public String getTimeZoneId() {
        return mTimeZoneId;
    }

    /**
     * @return true for the UTC pseudo-city
     */
    public boolean isUtc() {
        return mCityNo == CITY_NO_UTC;
    }

    /**
     * Standard offset from UTC for the device type, in minutes.
     *
     * @param aDeviceType device type, or null for the default values
     * @return offset in minutes, e.g. 540 for +9
     */
    public int getTimeZone(DeviceType aDeviceType) {
        return getValue(aDeviceType, VALUE_TIME_ZONE, mTimeZone);
    }

    /**
     * Standard offset as a zone string like the world map's ("+9", "-3:30", "+0").
     *
     * @param aDeviceType device type, or null for the default values
     * @return offset string
     */
    public String getTimeZoneString(DeviceType aDeviceType) {
        return toTimeZoneString(getTimeZone(aDeviceType));
    }

    /**
     * DST offset for the device type, in minutes (added to {@link #getTimeZone(DeviceType)}).
     *
     * @param aDeviceType device type, or null for the default values
     * @return minutes, 0 when the city has no DST
     */
    public int getDstDiff(DeviceType aDeviceType) {
        return getValue(aDeviceType, VALUE_DST_DIFF, mDstDiff);
    }

    /**
     * DST rule number (see {@link DstRules}) for the device type.
     *
     * @param aDeviceType device type, or null for the default values
     * @return rule number, 0 none, {@link DstRules#DST_RULE_DST_ON} always DST
     */
    public int getDstRule(DeviceType aDeviceType) {
        return getValue(aDeviceType, VALUE_DST_RULE, mDstRule);
    }

    /**
     * Whether the city can be chosen as world-time city in the app for the device type. Only app
     * cities with a real place (not the virtual sea cities) qualify.
     *
     * @param aDeviceType device type, or null for any
     * @return true if selectable
     */
    public boolean isEnableWT(DeviceType aDeviceType) {
        if (mCityType != CityType.WT_APP || isVirtualCity()) {
            return false;
        }
        if (mEnableWTModels == null || aDeviceType == null) {
            return true;
        }
        return mEnableWTModels.contains(aDeviceType.name());
    }

    /**
     * Summer time now, by the app's DST rules.
     *
     * @param aContext context of the application
     * @param aDeviceType device type
     * @return true while DST applies
     */
    public boolean isSummerTime(Context aContext, DeviceType aDeviceType) {
        return isSummerTime(aContext, TimeCorrectInfo.getInstance().currentTimeMillis(), aDeviceType);
    }

    /**
     * Summer time at the given time, by the app's DST rules.
     *
     * @param aContext context of the application
     * @param aTime time in milliseconds
     * @param aDeviceType device type
     * @return true while DST applies
     */
    public boolean isSummerTime(Context aContext, long aTime, DeviceType aDeviceType) {
        GshockplusApplicationBase app = (GshockplusApplicationBase) aContext.getApplicationContext();
        return app.getDstRules().isSummerTime(this, aDeviceType, aTime);
    }

    /**
     * Summer time now, by Android's time zone of {@link #getTimeZoneId()}.
     *
     * @return true while DST applies; false without a time-zone id
     */
    public boolean isSummerTimeOnAndroidTimeZone() {
        return isSummerTimeOnAndroidTimeZone(TimeCorrectInfo.getInstance().currentTimeMillis());
    }

    /**
     * Summer time at the given time, by Android's time zone of {@link #getTimeZoneId()}.
     *
     * @param aTime time in milliseconds
     * @return true while DST applies; false without a time-zone id
     */
    public boolean isSummerTimeOnAndroidTimeZone(long aTime) {
        if (TextUtils.isEmpty(mTimeZoneId)) {
            return false;
        }
        return TimeZone.getTimeZone(mTimeZoneId).inDaylightTime(new Date(aTime));
    }

    /**
     * A nameless placeholder for the watch's 2nd (world-time) city, built from the basic-setting
     * bytes when the city code is not in the list. While the watch reports a DST offset the city
     * is always in DST.
     *
     * @param aBasicValue value of the basic-setting characteristic
     * @return placeholder city of type {@link CityType#WT}
     */
    public static CityInfo createDummyCityInfoFromBasic(byte[] aBasicValue) {
        int cityNo = RemoteCasioWatchFeaturesService.getBasic2ndCityCode(aBasicValue);
        // Zone code and DST offset follow the city code in the basic setting (the layout
        // RemoteCasioWatchFeaturesService writes with setBasic2ndCityTimeZone/DstOffset), both
        // signed counts of 15 minutes.
        int timeZone = 0;
        int dstDiff = 0;
        if (aBasicValue != null && aBasicValue.length > BASIC_INDEX_2ND_CITY_DST_OFFSET) {
            timeZone = aBasicValue[BASIC_INDEX_2ND_CITY_TIME_ZONE] * WATCH_OFFSET_STEP_MINUTES;
            dstDiff = aBasicValue[BASIC_INDEX_2ND_CITY_DST_OFFSET] * WATCH_OFFSET_STEP_MINUTES;
        }
        int dstRule = dstDiff != 0 ? DstRules.DST_RULE_DST_ON : 0;
        return new CityInfo(cityNo, CityType.WT, "", "", "", "", timeZone, dstDiff, dstRule, "",
                null, 0, "", new HashSet<String>(), new HashMap<String, int[]>());
    }

    /**
     * Loads the city list from the config's three city assets, app cities
     * (mMapPointListFilePath, {@link CityType#WT_APP}) first, then the watch's home-time
     * (mHTCityListFilePath, {@link CityType#HT}) and world-time (mWTCityListFilePath,
     * {@link CityType#WT}) cities, each in file order. A null path is skipped, a missing file
     * or a bad line is logged and skipped, and a line whose number was already loaded is
     * dropped, so numbers are unique in the result.
     *
     * @param aContext context to open the assets
     * @param aConfig config naming the files
     * @return new modifiable list, empty when nothing could be read
     */
    public static List<CityInfo> loadCityInfoList(Context aContext, GshockplusConfig aConfig) {
        List<CityInfo> list = new ArrayList<CityInfo>();
        Set<Integer> numbers = new HashSet<Integer>();
        load(aContext, aConfig.mMapPointListFilePath, CityType.WT_APP, list, numbers);
        load(aContext, aConfig.mHTCityListFilePath, CityType.HT, list, numbers);
        load(aContext, aConfig.mWTCityListFilePath, CityType.WT, list, numbers);
        return list;
    }

    private static void load(Context aContext, String aAssetPath, CityType aCityType,
            List<CityInfo> aList, Set<Integer> aNumbers) {
        if (aAssetPath == null) {
            return;
        }
        FileReader reader = null;
        try {
            reader = FileReader.createFromAssets(aContext, aAssetPath);
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                CityInfo city = parse(trimmed, aCityType);
                if (city == null) {
                    Log.w(Log.Tag.FILE, "Unknown city data:" + line);
                } else if (!aNumbers.add(city.mCityNo)) {
                    Log.w(Log.Tag.FILE, "Duplicate city number:" + line);
                } else {
                    aList.add(city);
                }
            }
        } catch (IOException e) {
            Log.w(Log.Tag.FILE, "catch:", e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * @return the city of one line, or null when the line is malformed
     */
    private static CityInfo parse(String aLine, CityType aCityType) {
        String[] fields = aLine.split(",", -1);
        if (fields.length < VALUE_LENGTH) {
            return null;
        }
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        try {
            int no = Integer.parseInt(fields[INDEX_NO]);
            String city = fields[INDEX_CITY];
            String country = fields[INDEX_COUNTRY];
            String displayCity = fields[INDEX_DISPLAY_CITY].isEmpty() ? city : fields[INDEX_DISPLAY_CITY];
            String displayCountry = fields[INDEX_DISPLAY_COUNTRY].isEmpty() ? country : fields[INDEX_DISPLAY_COUNTRY];
            int timeZone = parseTimeZone(fields[INDEX_TIME_ZONE]);
            int dstDiff = Integer.parseInt(fields[INDEX_DST_DIFF]);
            int dstRule = Integer.parseInt(fields[INDEX_DST_RULE]);
            LatLng latLng = null;
            if (!fields[INDEX_LATITUDE].isEmpty() || !fields[INDEX_LONGITUDE].isEmpty()) {
                latLng = new LatLng(Double.parseDouble(fields[INDEX_LATITUDE]),
                        Double.parseDouble(fields[INDEX_LONGITUDE]));
            }
            int group = fields[INDEX_GROUP].isEmpty() ? 0 : Integer.parseInt(fields[INDEX_GROUP]);

            Set<String> models = null;
            if (MODELS_NONE.equals(fields[INDEX_MODELS])) {
                models = new HashSet<String>();
            } else if (!MODELS_ALL.equals(fields[INDEX_MODELS])) {
                models = new HashSet<String>();
                for (String model : fields[INDEX_MODELS].split(";")) {
                    if (!model.trim().isEmpty()) {
                        models.add(model.trim());
                    }
                }
            }

            Map<String, int[]> deviceValues = new HashMap<String, int[]>();
            for (int i = VALUE_LENGTH; i < fields.length; i++) {
                if (fields[i].isEmpty()) {
                    continue;
                }
                int eq = fields[i].indexOf('=');
                String[] values = eq < 0 ? new String[0] : fields[i].substring(eq + 1).split("/");
                if (values.length != 3) {
                    return null;
                }
                deviceValues.put(fields[i].substring(0, eq).trim(), new int[] {
                        parseTimeZone(values[0].trim()),
                        Integer.parseInt(values[1].trim()),
                        Integer.parseInt(values[2].trim())
                });
            }
            return new CityInfo(no, aCityType, city, country, displayCity, displayCountry,
                    timeZone, dstDiff, dstRule, fields[INDEX_TIME_ZONE_ID], latLng, group,
                    fields[INDEX_ICON], models, deviceValues);
        } catch (IllegalArgumentException e) {
            // NumberFormatException included
            return null;
        }
    }

    /**
     * "+9", "9", "-3:30", "+5:45", "0" to minutes.
     */
    static int parseTimeZone(String aValue) throws NumberFormatException {
        String value = aValue;
        int sign = 1;
        if (value.startsWith("+")) {
            value = value.substring(1);
        } else if (value.startsWith("-")) {
            sign = -1;
            value = value.substring(1);
        }
        int colon = value.indexOf(':');
        int hours = Integer.parseInt(colon < 0 ? value : value.substring(0, colon));
        int minutes = colon < 0 ? 0 : Integer.parseInt(value.substring(colon + 1));
        if (hours < 0 || minutes < 0 || 59 < minutes) {
            throw new NumberFormatException("time zone:" + aValue);
        }
        return sign * (hours * 60 + minutes);
    }

    /**
     * Minutes to "+9", "-3:30", "+0".
     */
    static String toTimeZoneString(int aMinutes) {
        int abs = Math.abs(aMinutes);
        String text = (aMinutes < 0 ? "-" : "+") + (abs / 60);
        if (abs % 60 != 0) {
            text += String.format(Locale.US, ":%02d", abs % 60);
        }
        return text;
    }

    private boolean isVirtualCity() {
        return VIRTUAL_CITY_START_NO <= mCityNo && mCityNo <= VIRTUAL_CITY_END_NO;
    }

    private int getValue(DeviceType aDeviceType, int aIndex, int aDefault) {
        if (aDeviceType != null) {
            int[] values = mDeviceValues.get(aDeviceType.name());
            if (values != null) {
                return values[aIndex];
            }
        }
        return aDefault;
    }

    /**
     * UTC first, then by city name ignoring case, then by number.
     */
    @Override
    public int compareTo(CityInfo aOther) {
        if (isUtc() != aOther.isUtc()) {
            return isUtc() ? -1 : 1;
        }
        int result = String.CASE_INSENSITIVE_ORDER.compare(mCity, aOther.mCity);
        if (result == 0) {
            result = Integer.compare(mCityNo, aOther.mCityNo);
        }
        return result;
    }

    /**
     * "City, Country", the key the world-time history stores.
     */
    @Override
    public String toString() {
        return mCity + ", " + mCountry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aParcel, int aFlags) {
        aParcel.writeInt(mCityNo);
        aParcel.writeString(mCityType.name());
        aParcel.writeString(mCity);
        aParcel.writeString(mCountry);
        aParcel.writeString(mDisplayCity);
        aParcel.writeString(mDisplayCountry);
        aParcel.writeInt(mTimeZone);
        aParcel.writeInt(mDstDiff);
        aParcel.writeInt(mDstRule);
        aParcel.writeString(mTimeZoneId);
        aParcel.writeInt(mLatLng != null ? 1 : 0);
        if (mLatLng != null) {
            aParcel.writeDouble(mLatLng.latitude);
            aParcel.writeDouble(mLatLng.longitude);
        }
        aParcel.writeInt(mGroup);
        aParcel.writeString(mIconFileName);
        aParcel.writeInt(mEnableWTModels != null ? mEnableWTModels.size() : -1);
        if (mEnableWTModels != null) {
            for (String model : mEnableWTModels) {
                aParcel.writeString(model);
            }
        }
        aParcel.writeInt(mDeviceValues.size());
        for (Map.Entry<String, int[]> entry : mDeviceValues.entrySet()) {
            aParcel.writeString(entry.getKey());
            aParcel.writeIntArray(entry.getValue());
        }
    }

    private static CityInfo readFromParcel(Parcel aParcel) {
        int no = aParcel.readInt();
        CityType type = CityType.valueOf(aParcel.readString());
        String city = aParcel.readString();
        String country = aParcel.readString();
        String displayCity = aParcel.readString();
        String displayCountry = aParcel.readString();
        int timeZone = aParcel.readInt();
        int dstDiff = aParcel.readInt();
        int dstRule = aParcel.readInt();
        String timeZoneId = aParcel.readString();
        LatLng latLng = null;
        if (aParcel.readInt() != 0) {
            double latitude = aParcel.readDouble();
            latLng = new LatLng(latitude, aParcel.readDouble());
        }
        int group = aParcel.readInt();
        String icon = aParcel.readString();
        Set<String> models = null;
        int modelCount = aParcel.readInt();
        if (modelCount >= 0) {
            models = new HashSet<String>();
            for (int i = 0; i < modelCount; i++) {
                models.add(aParcel.readString());
            }
        }
        Map<String, int[]> deviceValues = new HashMap<String, int[]>();
        int valueCount = aParcel.readInt();
        for (int i = 0; i < valueCount; i++) {
            String key = aParcel.readString();
            deviceValues.put(key, aParcel.createIntArray());
        }
        return new CityInfo(no, type, city, country, displayCity, displayCountry, timeZone,
                dstDiff, dstRule, timeZoneId, latLng, group, icon, models, deviceValues);
    }

    public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel aSource) {
            return readFromParcel(aSource);
        }

        @Override
        public CityInfo[] newArray(int aSize) {
            return new CityInfo[aSize];
        }
    };
}
