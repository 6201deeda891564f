/*
 * Turns the loaded map grid into what the world map view draws: a coarse chip grid with the
 * selected zone highlighted, the screen positions of visible cities, and the zone under a point.
 * The constructor loads the grid, projects each eligible city's latitude and longitude onto it,
 * and sorts the cities by position. The map wraps horizontally and is clamped vertically, and
 * getX, getY and getMap all follow that rule.
 */
package com.dradania.watchplus.activity.edf.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.application.CasioplusApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MapModel {

    private static final String TAG = Constants.TAG;

    private static final boolean PRINT_DEBUG_LOG = Constants.PRINT_DEBUG_LOG;

    private static final double DEG2RAD = Math.PI / 180.;

    /**
     * This is null when MapModelLoader failed; getWidth and getHeight then return 0.
     */
    private final MapData mMapData;
    private CityLocation[] mCities;
    /**
     * getMap compares this with raw cell codes, so it only matches cells when it holds a MapData
     * zone code.
     */
    private int mSelectedTZ = 6;

    public MapModel(final Context context, final int width, final int height) {

        // The grid must load first, because loadCityList projects each city using the grid's width
        // and origin.
        mMapData = MapModelLoader.loadMapModelData(context, width, height);
        this.loadCityList(context);

        // Positionを元にソート
        Arrays.sort(mCities, CityLocation.LOCATION_BASED_COMPARATOR);
    }

    public int getWidth() {
        return (mMapData != null) ? mMapData.mWidth : 0;
    }

    public int getHeight() {
        return (mMapData != null) ? mMapData.mHeight: 0;
    }

    public void setTimezone(final int selectedTZ) {
        mSelectedTZ = selectedTZ;
    }

    public int getTimezone() {
        return mSelectedTZ;
    }

    /**
     * Wraps horizontally. With width 360, 350 + 20 gives 370 % 360 = 10, and 5 - 10 gives -5 + 360
     * = 355. A negative sum gets only one width added, so a sum below -width stays negative.
     */
    public float getX(final float fromX, final float offset) {
        float x = fromX + offset;
        if (x < 0) {
            x += mMapData.mWidth;
        } else if (x >= mMapData.mWidth) {
            x = x % mMapData.mWidth;
        }
        return x;
    }

    /**
     * Clamps instead of wrapping, so the visible band stays inside the grid. With height 200 and
     * visibleHeight 50, 170 becomes 150 and -3 becomes 0.
     */
    public float getY(final float fromY, final float offset, final float visibleHeight) {
        float y = fromY + offset;
        if (y < 0) {
            y = 0;
        } else if (y + visibleHeight >= mMapData.mHeight) {
            y = mMapData.mHeight - visibleHeight;
        }
        return y;
    }

    /**
     * Samples the grid into chips, taking for each chip the cell at its centre, and recodes that
     * cell as focused, ground or sea. It counts each kind into memo[2], memo[1] and memo[0], so
     * memo needs at least three entries. When cityPos is given, it is refilled with the chip
     * positions of the cities inside the view.
     */
    public void getMap(
            final float fromX,
            final float fromY,
            final float visibleWidth,
            final float visibleHeight,
            final byte[] mapChips,
            final float mapChipsWidth,
            final float mapChipsHeight,
            final Map<CityInfo, Point> cityPos,
            final int[] memo
    ) {
        // 画面の幅と高さはマップデータを超えないようにする
        final float fromXValid = Math.min(mMapData.mWidth, Math.max(0, fromX));
        final float fromYValid = Math.min(mMapData.mHeight, Math.max(0, fromY));
        final float visibleWidthValid = Math.min(mMapData.mWidth, Math.max(0, visibleWidth));
        final float visibleHeightValid = Math.min(mMapData.mHeight, Math.max(0, visibleHeight));

        // 1チップの幅
        final float cw = visibleWidthValid / mapChipsWidth;
        // 1チップの高さ
        final float ch = visibleHeightValid / mapChipsHeight;

        // マップチップ初期化
        Arrays.fill(mapChips, MapData.MARK_UNKNOWN);

        // マップに沿ってマーカー設定
        Arrays.fill(memo, 0);
        int mark;
        for (int y = 0; y < (int) mapChipsHeight; y++) {
            final int marksY = (int) (y * mapChipsWidth);
            for (int x = 0; x < (int) mapChipsWidth; x++) {
                // Rows past the grid bottom read as sea. For columns: a visible width of 100 over
                // 20 chips gives cw 5, so chip x = 3 starts at column fromX + 15 and samples
                // column fromX + 17, wrapped modulo the width.
                final int iy = (int) (y * ch + fromYValid);
                // 画面の高さ外は海
                if (iy < mMapData.mHeight) {
                    // 画面の幅外はループ
                    final int ix = (int) (x * cw + fromXValid) % mMapData.mWidth;
                    // チップの中心座標
                    final int chipCenterX = (ix + (int) (cw / 2)) % mMapData.mWidth;
                    int chipCenterY = iy + (int) (ch / 2);
                    // チップの中心Y座標が画面高さを超えていたら、無理やり中心位置を下げる
                    if (chipCenterY > mMapData.mHeight - 1) {
                        chipCenterY = mMapData.mHeight - 1;
                    }
                    mark = mMapData.mMap[chipCenterY * mMapData.mWidth + chipCenterX];

                } else {
                    mark = MapData.MARK_SEA;
                }

                if (mapChips.length == marksY + x) {
                    // ありえないパターンなのでログを出して終了
                    Log.w(Log.Tag.OTHER, "[Worldtime MapModel] illegal index: "
                            + x + "/" + mapChipsWidth + " " + y + "/" + mapChipsHeight);
                    return;
                }

                // 選択中タイムゾーンと他地形で場合分け
                if (mark == mSelectedTZ) {
                    // Every other nonzero code becomes MARK_GROUND, so each chip ends up holding
                    // one of only three values.
                    mark = MapData.MARK_FOCUSED;
                } else if (mark != MapData.MARK_SEA) {
                    mark = MapData.MARK_GROUND;
                } else {
                    mark = MapData.MARK_SEA;
                }

                mapChips[marksY + x] = (byte) mark;

                switch (mark) {
                    case MapData.MARK_FOCUSED: memo[2]++; break;
                    case MapData.MARK_GROUND:  memo[1]++; break;
                    default: memo[0]++; break;
                }
            }
        }

        // Clearing first ensures that cities from an earlier call do not remain.
        if (cityPos != null) {
            cityPos.clear();

            // 表示領域の最大幅と各都市の座標を比較する必要があるため、表示領域の最大幅を計算します。
            final float visibleWidthLimit = (fromXValid + visibleWidthValid) % mMapData.mWidth;
            // The x test has three cases: the view covers the full width, the view lies within one
            // span, or the view wraps past the right edge. With width 360, fromX 300 and visible
            // width 100, the limit is 400 % 360 = 40, so a city at x 10 passes through the wrapped
            // branch.
            boolean insideCityVisibleRect;
            // 都市分ループしながら画面情報を取得します。
            for (int i = 0; i < mCities.length; i++) {
                final CityLocation cityLocation = mCities[i];
                // 画面x座標(横方向)範囲チェック
                insideCityVisibleRect = false;
                final float cityCoordX = cityLocation.mCoord.x;
                if (visibleWidthValid >= mMapData.mWidth) {
                    // The visible area spans the whole map width, so every x is visible.
                    insideCityVisibleRect = true;
                } else if (fromXValid <= visibleWidthLimit) {
                    // 表示領域がマップ右端をまたがない場合
                    if ((fromXValid <= cityCoordX) && (cityCoordX <= visibleWidthLimit)) {
                        insideCityVisibleRect = true;
                    }
                } else {
                    // 表示領域がマップ右端をまたぐ場合
                    if (((fromXValid <= cityCoordX) && (cityCoordX <= mMapData.mWidth)) || ((0 <= cityCoordX) && (cityCoordX <= visibleWidthLimit))) {
                        insideCityVisibleRect = true;
                    }
                }
                // 画面外であれば次へ
                if (!insideCityVisibleRect) {
                    continue;
                }

                // y座標(縦方向)範囲チェック
                final float cityCoordY = cityLocation.mCoord.y;
                // y does not wrap; a city passes when its row lies between fromY and fromY +
                // visibleHeight, inclusive.
                if (!((fromYValid <= cityCoordY) && (cityCoordY <= fromYValid + visibleHeightValid))) {
                    // 画面外であれば次へ
                    continue;
                }

                final Point point = new Point();
                // Wrapped cities get one width added before scaling. Continuing the example with
                // cw 5, x 10 gives (10 - 300 + 360) / 5 = 14 chips in.
                point.x = (int) ((cityLocation.mCoord.x - fromXValid) < 0
                        ? (cityLocation.mCoord.x - fromXValid + mMapData.mWidth) / cw
                        : (cityLocation.mCoord.x - fromXValid) / cw);
                point.y = (int) ((cityLocation.mCoord.y - fromYValid) / ch);
                cityPos.put(cityLocation.mCity, point);
            }
        }
    }

    /**
     * A linear search that returns the first city with that number, or null.
     */
    public CityInfo getCity(final int id) {
        for (int i = 0; i < mCities.length; i++) {
            final CityLocation cityLocation = mCities[i];
            if (cityLocation.mCity.getCityNo() == id) {
                return cityLocation.mCity;
            }
        }
        return null;
    }

    /**
     * The array follows the location order set in the constructor, not city number order.
     */
    public CityInfo[] getCities() {
        final CityInfo[] infos = new CityInfo[mCities.length];

        for (int i = 0; i < infos.length; i++) {
            final CityLocation location = mCities[i];
            infos[i] = location.mCity;
        }
        return infos;
    }

    /**
     * Checks rows outward from the middle of [fromY, toY] in column x, alternating below then
     * above, and returns the first nonzero code. With fromY 10 and toY 30, iy is 20 and loopNum is
     * 10, so it reads rows 20, 20, 21, 19 and so on out to 29, 11. If every checked cell is zero,
     * or the range spans fewer than two rows, MARK_UNKNOWN is returned.
     */
    public byte getTimezone(final float x, final float fromY, final float toY) {

        byte tz;

        // If fromY exceeds the clamped toY, the range collapses to a single row, which makes
        // loopNum 0.
        float fromYValid = fromY < 0 ? 0 : fromY;
        float toYValid = toY >= mMapData.mHeight ? mMapData.mHeight - 1 : toY;
        if (fromYValid > toYValid) {
            fromYValid = toYValid;
        }

        final int loopNum = (int) ((toYValid - fromYValid) / 2);

        final int ix = (int) x;
        final int iy = (int) ((toYValid + fromYValid) / 2);

        tz = -1;
        // 注目座標の上下をループ
        for (int i = 0; i < loopNum; i++) {
            // 下側探索
            tz = mMapData.mMap[(iy + i) * mMapData.mWidth + ix];
            if (tz != 0) { // 陸(=MARK_SEAだけはタイムゾーンが設定されないケースがあるため、陸の判定には使えない)
                break;
            }

            // 上側探索
            tz = mMapData.mMap[(iy - i) * mMapData.mWidth + ix];
            if (tz != 0) { // 陸
                break;
            }
        }

        // 見つからなかった場合は不明
        return tz != 0 ? tz : MapData.MARK_UNKNOWN;
    }

    /**
     * Uses an equirectangular projection in x and a Mercator projection in y. x = mOriginX +
     * longitude * width / 360, wrapped into the grid width, and y = mOriginY - ln(tan(45° +
     * latitude / 2)) * width / (2π). Latitude 0 gives ln(tan 45°) = 0, so y is mOriginY, and
     * northern latitudes get smaller y.
     */
    public void convertLocationToCoord(final double latitude, final double longitude, final PointF coord) {
        // 緯度経度から平面座標に変換

        // 東西線を原点とした変換
        int x = mMapData.mOriginX + (int) ((double) (mMapData.mWidth / 360f) * longitude);
        if (x >= mMapData.mWidth) {
            x %= mMapData.mWidth;
        } else if (x < 0) {
            x += mMapData.mWidth;
        }

        double rad = (45. + latitude / 2.) * DEG2RAD;
        // tanが発散しないよう上限を設ける
        if (rad >= Math.PI / 2.) {
            rad = Math.PI / 2.;
        }
        final double y = mMapData.mOriginY - (int) (Math.log(Math.tan(rad)) * ((double) mMapData.mWidth / (2. * Math.PI)));

        coord.set(x, (int) y);
    }

    private void convertLocationToCoord(final CityInfo city, final PointF coord) {
        this.convertLocationToCoord(city.getLatLng().latitude, city.getLatLng().longitude, coord);
    }

    /**
     * Keeps only WT_APP cities with a nonzero number, in list order, and projects each one into
     * its CityLocation before the constructor sorts them.
     */
    private void loadCityList(final Context context) {
        final CasioplusApplication app = (CasioplusApplication) context.getApplicationContext();
        final List<CityInfo> cityList = app.getCityInfoList();
        final List<CityLocation> cityLocationList = new ArrayList<>();

        for (final CityInfo city : cityList) {
            if (city.getCityType() != CityInfo.CityType.WT_APP) {
                // WT_APP以外の都市は無視
                continue;
            }
            if (city.getCityNo() == 0) {
                // 都市No 0 は地図の対象外
                continue;
            }
            final CityLocation cityLocation = new CityLocation(city);
            this.convertLocationToCoord(city, cityLocation.mCoord);
            cityLocationList.add(cityLocation);
        }

        mCities = cityLocationList.toArray(new CityLocation[cityLocationList.size()]);
    }

}
