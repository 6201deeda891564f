/*
 * Pairs a CityInfo with its position on the world map grid, and supplies two orderings and a test
 * for virtual city numbers. MapModel builds one of these for each eligible city, fills mCoord
 * through its projection, and sorts the array with LOCATION_BASED_COMPARATOR.
 */
package com.dradania.watchplus.activity.edf.map;

import android.graphics.PointF;

import com.dradania.gshockplus.application.CityInfo;

import java.util.Comparator;

public class CityLocation {

    /**
     * 実際には存在しない仮想都市の都市No開始値です。
     */
    public static final int VIRTUAL_CITY_START_NO = 9000;

    /**
     * 実際には存在しない仮想都市の都市No終了値です。
     */
    public static final int VIRTUAL_CITY_END_NO = 9999;

    public final CityInfo mCity;
    /**
     * Starts at (-1, -1). MapModel.loadCityList then overwrites it in place, so the field stays
     * final while the point's values change.
     */
    public final PointF mCoord;

    /**
     * Orders by map x, then by y, and returns only the sign of the float difference. Casting the
     * difference to int instead would make a gap of 0.5 compare as equal.
     */
    public static final Comparator<CityLocation> LOCATION_BASED_COMPARATOR = new Comparator<CityLocation>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(final CityLocation l, final CityLocation r) {
            float diff = l.mCoord.x - r.mCoord.x;
            if (diff == 0) {
                diff = l.mCoord.y - r.mCoord.y;
            }
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * {@link CityLocation}を都市Noでソートするための比較クラスです。
     *
     */
    public static final Comparator<CityLocation> CITY_NO_BASED_COMPARATOR = new Comparator<CityLocation>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(final CityLocation l, final CityLocation r) {
            return l.mCity.getCityNo() - r.mCity.getCityNo();
        }
    };

    public CityLocation(final CityInfo city) {
        this.mCity = city;
        this.mCoord = new PointF(-1, -1);
    }

    /**
     * このインスタンスが仮想都市を示すインスタンスかどうかを返します。
     *
     * @return 仮想都市を示す場合は{@code true}。そうでない場合は{@code false}
     */
    public boolean isVirtualCity() {
        return CityLocation.isVirtualCity(this.mCity.getCityNo());
    }

    /**
     * 指定された都市Noが仮想都市を示すかどうかを返します。
     *
     * @param no 都市No
     * @return 仮想都市を示す場合は{@code true}。そうでない場合は{@code false}
     */
    public static boolean isVirtualCity(final int no) {
        // Both bounds are inclusive, so 9000 and 9999 are virtual while 8999 and 10000 are not.
        return ((VIRTUAL_CITY_START_NO <= no) && (no <= VIRTUAL_CITY_END_NO));
    }

}
