package com.dradania.gshockplus.ble.client;

import android.content.Context;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.ble.common.BleConstants;
import com.dradania.gshockplus.ble.common.BleConstants.GattUuid;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds the values of the watch's CASIO DST Watch State: which cities the watch shows as home
 * time (HT) and world time (WT) and their DST state.
 *
 * <p>DST Watch State value (6 bytes): [0..1] HT city number (little endian), [2] HT flags,
 * [3..4] WT city number, [5] WT flags; flag bit 0 = DST follows the rules automatically,
 * bit 1 = DST on now. Module 5427 models ({@link GshockplusUtil.DeviceType#isUseCityNameOnDstSettings()})
 * also get the cities' names on CASIO City Name: [0] 0 = HT / 1 = WT, then the name.</p>
 */
public final class DstWatchStateValuesCreator {

    /** Length of a DST Watch State value. */
    public static final int DST_WATCH_STATE_LENGTH = 6;
    /** City number meaning "follow the phone's time zone". */
    public static final int CITY_NO_DEFAULT_TIME_ZONE = 65533;
    /** First city number of the virtual (time-zone only) cities. */
    private static final int VIRTUAL_CITY_START_NO = 9000;

    private static final int INDEX_HT_CITY = 0;
    private static final int INDEX_HT_FLAGS = 2;
    private static final int INDEX_WT_CITY = 3;
    private static final int INDEX_WT_FLAGS = 5;
    private static final int FLAG_AUTO = 0x01;
    private static final int FLAG_DST_ON = 0x02;
    /** Longest city name written to City Name, in bytes. */
    private static final int MAX_CITY_NAME_LENGTH = 18;

    private DstWatchStateValuesCreator() {
    }

    /**
     * Listener of {@link DstWatchStateValues#requestWriteWfs}.
     */
    public interface IOnWriteDstWatchStateValuesListener {
        /**
         * @param status 0 when every value reached the watch, else the first error status
         */
        void onWriteDstWatchStateValues(int status);
    }

    /**
     * Values to write to the Watch Features Service.
     */
    public static final class DstWatchStateValues {
        private final byte[] mWatchState;
        private final List<byte[]> mCityNames;

        /**
         * @param watchState DST Watch State value
         * @param cityNames  City Name values written before it (may be empty)
         */
        public DstWatchStateValues(byte[] watchState, List<byte[]> cityNames) {
            mWatchState = watchState;
            mCityNames = (cityNames == null) ? new ArrayList<byte[]>() : cityNames;
        }

        /**
         * @return the DST Watch State value
         */
        public byte[] getWatchState() {
            return mWatchState;
        }

        /**
         * @return the City Name values, in writing order
         */
        public List<byte[]> getCityNames() {
            return mCityNames;
        }

        /**
         * Writes the city names, then the watch state, through the service's Watch Features
         * Service, and reports one status.
         */
        public void requestWriteWfs(GattClientService service,
                                    final IOnWriteDstWatchStateValuesListener listener) {
            final RemoteCasioWatchFeaturesService wfs =
                    (service == null) ? null : service.getCasioWatchFeaturesService();
            if (wfs == null) {
                Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
                listener.onWriteDstWatchStateValues(BleConstants.STATUS_NOT_OK);
                return;
            }
            final List<byte[]> names = new ArrayList<byte[]>(mCityNames);
            wfs.addListener(new RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase() {
                @Override
                public void onWriteCityName(int status) {
                    if (status != BleConstants.STATUS_OK) {
                        wfs.removeListener(this);
                        listener.onWriteDstWatchStateValues(status);
                    } else if (!names.isEmpty()) {
                        wfs.writeCasioCityName(names.remove(0));
                    } else {
                        wfs.writeCasioDstWatchState(mWatchState);
                    }
                }

                @Override
                public void onWriteDstWatchState(int status) {
                    wfs.removeListener(this);
                    listener.onWriteDstWatchStateValues(status);
                }
            });
            if (!names.isEmpty()) {
                wfs.writeCasioCityName(names.remove(0));
            } else {
                wfs.writeCasioDstWatchState(mWatchState);
            }
        }
    }

    // ================================================================================
    // Cities
    // ================================================================================

    /**
     * @return whether the app's DST rules decide the DST of this city (cities of the watch's own
     * table); virtual cities and "follow the phone" follow the Android time zone instead
     */
    public static boolean isEnableDstRule(int cityNo) {
        return cityNo >= 0 && cityNo < VIRTUAL_CITY_START_NO;
    }

    /**
     * @return the home city for the phone's current time zone
     */
    public static CityInfo getHTCityInfo(Context context) {
        return getHTCityInfo(context, TimeCorrectInfo.getInstance().getDefaultTimeZone());
    }

    /**
     * @return the home city for the given time zone (see {@link #getHTCityInfo(Context, TimeZone)})
     */
    public static CityInfo getHTCityInfo(GattClientService service, TimeZone timeZone) {
        return getHTCityInfo((Context) service, timeZone);
    }

    /**
     * The home city for a time zone, taken from the watch's home-time table when it has one:
     * the city with the same time-zone id, else the "follow the phone" city (number 65533), else
     * a city with the same standard offset, else the UTC city.
     *
     * @return the city, null when the app has no city list
     */
    public static CityInfo getHTCityInfo(Context context, TimeZone timeZone) {
        List<CityInfo> list = getCityInfoList(context);
        if (list == null || list.isEmpty()) {
            return null;
        }
        String id = (timeZone == null) ? null : timeZone.getID();
        int offsetMinutes = (timeZone == null) ? 0 : timeZone.getRawOffset() / (60 * 1000);
        CityInfo sameId = null;
        CityInfo defaultCity = null;
        CityInfo sameOffset = null;
        CityInfo utc = null;
        for (CityInfo city : list) {
            boolean isHt = city.getCityType() == CityInfo.CityType.HT;
            if (id != null && id.equals(city.getTimeZoneId())
                    && (sameId == null || (isHt && sameId.getCityType() != CityInfo.CityType.HT))) {
                sameId = city;
            }
            if (city.getCityNo() == CITY_NO_DEFAULT_TIME_ZONE && defaultCity == null) {
                defaultCity = city;
            }
            if (city.isUtc() && utc == null) {
                utc = city;
            }
            if (city.getTimeZone(null) == offsetMinutes
                    && (sameOffset == null || (isHt && sameOffset.getCityType() != CityInfo.CityType.HT))) {
                sameOffset = city;
            }
        }
        if (sameId != null) {
            return sameId;
        }
        if (defaultCity != null) {
            return defaultCity;
        }
        if (sameOffset != null) {
            return sameOffset;
        }
        return (utc != null) ? utc : list.get(0);
    }

    /**
     * @return the home city the watch shows (last DST Watch State seen), null when unknown
     */
    public static DSTCityInfo getHTDSTCityInfoOn5427(GattClientService service) {
        return getDSTCityInfo(service, INDEX_HT_CITY, INDEX_HT_FLAGS);
    }

    /**
     * @return the home city the watch shows (last DST Watch State seen), null when unknown
     */
    public static DSTCityInfo getHTDSTCityInfoOn5429(GattClientService service) {
        return getDSTCityInfo(service, INDEX_HT_CITY, INDEX_HT_FLAGS);
    }

    /**
     * @return the world-time city the watch shows (last DST Watch State seen), null when unknown
     */
    public static DSTCityInfo getWTDSTCityInfoOn5427(GattClientService service) {
        return getDSTCityInfo(service, INDEX_WT_CITY, INDEX_WT_FLAGS);
    }

    /**
     * @return the world-time city the watch shows (last DST Watch State seen), null when unknown
     */
    public static DSTCityInfo getWTDSTCityInfoOn5429(GattClientService service) {
        return getDSTCityInfo(service, INDEX_WT_CITY, INDEX_WT_FLAGS);
    }

    private static DSTCityInfo getDSTCityInfo(GattClientService service, int cityIndex,
                                              int flagsIndex) {
        if (service == null || service.getRemoteValueCache() == null) {
            return null;
        }
        byte[] state = service.getRemoteValueCache().get(GattUuid.CASIO_WATCH_FEATURES_SERVICE,
                GattUuid.CASIO_DST_WATCH_STATE);
        if (!isValid(state)) {
            return null;
        }
        CityInfo city = findCity(service, getCityNo(state, cityIndex));
        if (city == null) {
            return null;
        }
        int flags = state[flagsIndex] & 0xFF;
        return new DSTCityInfo(service, city, (flags & FLAG_AUTO) != 0, (flags & FLAG_DST_ON) != 0);
    }

    // ================================================================================
    // Values
    // ================================================================================

    /**
     * Values written during configuration: the phone's home city as HT (DST automatic), the
     * watch's WT kept, and each automatic city's DST state brought up to date.
     *
     * @param state DST Watch State read from the watch (may be null)
     */
    public static DstWatchStateValues getDstWatchStateValuesOn5427(GattClientService service,
                                                                   byte[] state) {
        return createConfigurationValues(service, state, true);
    }

    /**
     * Same as {@link #getDstWatchStateValuesOn5427} for the 5429 family (no city names).
     */
    public static DstWatchStateValues getDstWatchStateValuesOn5429(GattClientService service,
                                                                   byte[] state) {
        return createConfigurationValues(service, state, false);
    }

    /**
     * Swaps home and world time.
     *
     * @return null when the state is unreadable
     */
    public static DstWatchStateValues getDstWatchStateValuesReplaceHTWTOn5427(
            GattClientService service, byte[] state) {
        return replaceHTWT(service, state, true);
    }

    /**
     * Swaps home and world time.
     *
     * @return null when the state is unreadable
     */
    public static DstWatchStateValues getDstWatchStateValuesReplaceHTWTOn5429(
            GattClientService service, byte[] state) {
        return replaceHTWT(service, state, false);
    }

    /**
     * Sets the home-time DST.
     *
     * @param isDstOn           DST is on now (as every caller passes it: summer time first)
     * @param isWorldTimeDstOn  DST follows the rules (the callers' "auto" setting)
     * @return null when the state is unreadable
     */
    public static DstWatchStateValues getDstWatchStateValuesSetHTDstOn5427(
            GattClientService service, byte[] state, boolean isDstOn, boolean isWorldTimeDstOn) {
        return setHTDst(service, state, isDstOn, isWorldTimeDstOn, true);
    }

    /**
     * Same as {@link #getDstWatchStateValuesSetHTDstOn5427} for the 5429 family.
     */
    public static DstWatchStateValues getDstWatchStateValuesSetHTDstOn5429(
            GattClientService service, byte[] state, boolean isDstOn, boolean isWorldTimeDstOn) {
        return setHTDst(service, state, isDstOn, isWorldTimeDstOn, false);
    }

    /**
     * Sets the world-time city.
     *
     * @param city              new world-time city
     * @param isDstOn           DST is on now in that city (as every caller passes it)
     * @param isWorldTimeDstOn  DST follows the rules (the callers' "auto" setting)
     * @return null when the state is unreadable or the city is null
     */
    public static DstWatchStateValues getDstWatchStateValuesSetWTOn5427(
            GattClientService service, byte[] state, CityInfo city, boolean isDstOn,
            boolean isWorldTimeDstOn) {
        return setWT(service, state, city, isDstOn, isWorldTimeDstOn, true);
    }

    /**
     * Same as {@link #getDstWatchStateValuesSetWTOn5427} for the 5429 family.
     */
    public static DstWatchStateValues getDstWatchStateValuesSetWTOn5429(
            GattClientService service, byte[] state, CityInfo city, boolean isDstOn,
            boolean isWorldTimeDstOn) {
        return setWT(service, state, city, isDstOn, isWorldTimeDstOn, false);
    }

    private static DstWatchStateValues createConfigurationValues(GattClientService service,
                                                                 byte[] state,
                                                                 boolean withNames) {
        byte[] value = isValid(state) ? Arrays.copyOf(state, DST_WATCH_STATE_LENGTH)
                : new byte[DST_WATCH_STATE_LENGTH];
        CityInfo ht = getHTCityInfo(service, TimeCorrectInfo.getInstance().getDefaultTimeZone());
        if (ht == null) {
            return null;
        }
        GshockplusUtil.DeviceType type = (service == null) ? null : service.getConnectionDeviceType();
        setCity(value, INDEX_HT_CITY, INDEX_HT_FLAGS, ht.getCityNo(), true,
                isSummerTime(service, ht, type));
        CityInfo wt = null;
        if (isValid(state)) {
            wt = findCity(service, getCityNo(state, INDEX_WT_CITY));
        }
        if (wt == null) {
            wt = ht;
            setCity(value, INDEX_WT_CITY, INDEX_WT_FLAGS, wt.getCityNo(), true,
                    isSummerTime(service, wt, type));
        } else if ((value[INDEX_WT_FLAGS] & FLAG_AUTO) != 0) {
            setCity(value, INDEX_WT_CITY, INDEX_WT_FLAGS, wt.getCityNo(), true,
                    isSummerTime(service, wt, type));
        }
        return create(value, withNames ? ht : null, withNames ? wt : null);
    }

    private static DstWatchStateValues replaceHTWT(GattClientService service, byte[] state,
                                                   boolean withNames) {
        if (!isValid(state)) {
            return null;
        }
        byte[] value = Arrays.copyOf(state, DST_WATCH_STATE_LENGTH);
        System.arraycopy(state, INDEX_WT_CITY, value, INDEX_HT_CITY, 3);
        System.arraycopy(state, INDEX_HT_CITY, value, INDEX_WT_CITY, 3);
        return create(value, withNames ? findCity(service, getCityNo(value, INDEX_HT_CITY)) : null,
                withNames ? findCity(service, getCityNo(value, INDEX_WT_CITY)) : null);
    }

    private static DstWatchStateValues setHTDst(GattClientService service, byte[] state,
                                                boolean isDstOn, boolean isWorldTimeDstOn,
                                                boolean withNames) {
        if (!isValid(state)) {
            return null;
        }
        byte[] value = Arrays.copyOf(state, DST_WATCH_STATE_LENGTH);
        setCity(value, INDEX_HT_CITY, INDEX_HT_FLAGS, getCityNo(state, INDEX_HT_CITY), isWorldTimeDstOn,
                isDstOn);
        return create(value, withNames ? findCity(service, getCityNo(value, INDEX_HT_CITY)) : null,
                null);
    }

    private static DstWatchStateValues setWT(GattClientService service, byte[] state,
                                             CityInfo city, boolean isDstOn,
                                             boolean isWorldTimeDstOn, boolean withNames) {
        if (!isValid(state) || city == null) {
            return null;
        }
        byte[] value = Arrays.copyOf(state, DST_WATCH_STATE_LENGTH);
        setCity(value, INDEX_WT_CITY, INDEX_WT_FLAGS, city.getCityNo(), isWorldTimeDstOn,
                isDstOn);
        return create(value, null, withNames ? city : null);
    }

    private static DstWatchStateValues create(byte[] value, CityInfo htName, CityInfo wtName) {
        List<byte[]> names = new ArrayList<byte[]>();
        if (htName != null) {
            names.add(createCityNameValue(0, htName));
        }
        if (wtName != null) {
            names.add(createCityNameValue(1, wtName));
        }
        return new DstWatchStateValues(value, names);
    }

    /**
     * @param which 0 = HT, 1 = WT
     * @return a City Name value: [which, name bytes...]
     */
    static byte[] createCityNameValue(int which, CityInfo city) {
        String name = city.getCity();
        byte[] bytes = GshockplusUtil.getBytes(name == null ? "" : name, MAX_CITY_NAME_LENGTH);
        byte[] value = new byte[bytes.length + 1];
        value[0] = (byte) which;
        System.arraycopy(bytes, 0, value, 1, bytes.length);
        return value;
    }

    // ================================================================================
    // Helpers
    // ================================================================================

    /**
     * @return whether a value is long enough to be a DST Watch State
     */
    static boolean isValid(byte[] state) {
        return state != null && state.length >= DST_WATCH_STATE_LENGTH;
    }

    /**
     * @return the city number at an index of a DST Watch State value
     */
    static int getCityNo(byte[] state, int index) {
        return (state[index] & 0xFF) | ((state[index + 1] & 0xFF) << 8);
    }

    private static void setCity(byte[] value, int cityIndex, int flagsIndex, int cityNo,
                                boolean auto, boolean dstOn) {
        value[cityIndex] = (byte) (cityNo & 0xFF);
        value[cityIndex + 1] = (byte) ((cityNo >> 8) & 0xFF);
        value[flagsIndex] = (byte) ((auto ? FLAG_AUTO : 0) | (dstOn ? FLAG_DST_ON : 0));
    }

    private static boolean isSummerTime(Context context, CityInfo city,
                                        GshockplusUtil.DeviceType type) {
        if (city.getCityNo() == CITY_NO_DEFAULT_TIME_ZONE) {
            TimeCorrectInfo now = TimeCorrectInfo.getInstance();
            return now.getDefaultTimeZone().inDaylightTime(now.currentDate());
        }
        return new DSTCityInfo(context, city).isSummerTime(type);
    }

    private static List<CityInfo> getCityInfoList(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        if (!(app instanceof GshockplusApplicationBase)) {
            return null;
        }
        return ((GshockplusApplicationBase) app).getCityInfoList();
    }

    private static CityInfo findCity(Context context, int cityNo) {
        List<CityInfo> list = getCityInfoList(context);
        if (list == null) {
            return null;
        }
        for (CityInfo city : list) {
            if (city.getCityNo() == cityNo) {
                return city;
            }
        }
        return null;
    }
}
