/*
 * Holds, in one process-wide instance, the watch settings used while the app runs in demo mode.
 * reset fills every value with its demo default and must run before the byte-array getters, which
 * read the stored array's length. Byte arrays are copied with Arrays.copyOf on the way in and out,
 * DSTCityInfo values are passed through new instances, and the city list is returned as a new
 * list, so callers cannot change those stored values through what they receive. The RSSI array,
 * residence city and lap data are handed out as the stored objects themselves.
 */
package com.dradania.watchplus.activity;

import android.content.Context;

import com.dradania.gshockplus.application.CityInfo;
import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.application.LaptimeInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.application.CasioplusApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * デモモード時の値を保持するクラス.
 */
public final class DemoModeSetting {
  /*
   * Demoモード用の初期値はすべてここで管理する
   */

  /** インスタンス. */
  private static final DemoModeSetting INSTANCE = new DemoModeSetting();

  /** RSSI レベル. */
  private final int[] mRssiArray = {0};

  /** ベーシック設定. */
  private byte[] mWfsBasicValue;

  /** ホームタイムのサマータイム設定情報. */
  private DSTCityInfo mHTDSTCityInfo;

  /** ワールドタイムのサマータイム設定情報. */
  private DSTCityInfo mWTDSTCityInfo;

  /** STWの単位. */
  private String mStwUnit;

  /** STW設定値. */
  private byte[] mWfsStwValue;

  /** タイマー設定値. */
  private byte[] mWfsTimerValue;

  /** アラーム設定値. */
  private byte[] mWfsAlarmValue;

  /** デフォルト設定都市名.  */
  private final List<String> mDefaultCityList;

  /** 時差リスト用の都市名. */
  private final List<String> mWTCityList;

  /** お気に入り都市名. */
  private final Set<String> mFavoriteWTCityList;

  /** 居住都市. */
  private CityInfo mResidenceCityInfo;

  /** ラップタイム情報. */
  private LaptimeInfo mLaptimeInfo;

  /** ラップタイムの何を表示するか. */
  private String mLaptimeDisplayTimeType;


  /**
   * インスタンス取得.
   *
   * @return インスタンス
   */
  public static DemoModeSetting getInstance() {
    return INSTANCE;
  }

  /**
   * constructor(hidden).
   */
  private DemoModeSetting() {
    // Only the default cities, the empty world-time and favourite collections and the RSSI array
    // exist after construction; the other settings stay null until reset runs.
    super();
    mDefaultCityList = new ArrayList<>();
    // Six entries; this count is the fixed length that setWTCityList enforces on the world-time
    // list.
    mDefaultCityList.add("New York, United States"); // NYC
    mDefaultCityList.add("London, UK"); // LON
    mDefaultCityList.add("Paris, France"); // PAR
    mDefaultCityList.add("Hong Kong, Hong Kong SAR"); // HKG
    mDefaultCityList.add("Tokyo, Japan"); // TYO
    mDefaultCityList.add("Rio de Janeiro, Brazil"); // RIO

    mWTCityList = new ArrayList<>();
    mFavoriteWTCityList = new HashSet<>();

  }

  /**
   * reset.
   * デモ時の初期値を決定するため、ここですべて実装する
   *
   * @param aContext Context
   * @param aType デバイスタイプ
   */
  public void reset(final Context aContext, final GshockplusUtil.DeviceType aType) {
    // Casts the application context, so aContext must belong to an app whose Application is
    // CasioplusApplication.
    CasioplusApplication aApp = (CasioplusApplication) aContext.getApplicationContext();

    /*
     * ベーシックの設定値
     */
    mWfsBasicValue = new byte[11];
    // Eleven zero bytes, after which the service helper writes city number 202 into the
    // second-city field.
    Arrays.fill(mWfsBasicValue, (byte) 0);
    // 2ndCityを都市番号202にする
    RemoteCasioWatchFeaturesService.setBasic2ndCityCode(mWfsBasicValue, 202);

    /*
     * サマータイムの設定値
     */
    CityInfo aHTCityInfo = DstWatchStateValuesCreator.getHTCityInfo(aContext);
    // Home-time summer time info is built from whatever home city DstWatchStateValuesCreator
    // reports for aContext.
    mHTDSTCityInfo = new DSTCityInfo(aApp, aHTCityInfo);
    // 都市番号202の値を初期値とする
    for (CityInfo aCityInfo : aApp.getCityInfoList()) {
      // Takes the first city numbered 202, the same number written into the basic value; if none
      // matches, mWTDSTCityInfo keeps what it held before, which is null on the first reset.
      if (aCityInfo.getCityNo() == 202) {
        mWTDSTCityInfo = new DSTCityInfo(aApp, aCityInfo);
        break;
      }
    }

    /*
     * STWの設定値
     */
    mWfsStwValue = new byte[20];
    // Twenty zero bytes that the helpers below fill field by field; the target time passed is
    // TimeUnit.MINUTES.toMillis(1), that is 60000 ms, cast to int.
    Arrays.fill(mWfsStwValue, (byte) 0);
    // 距離は5807
    RemoteCasioWatchFeaturesService.setSTWDistance(mWfsStwValue, 5807);
    // 単位はkm
    mStwUnit = "km";
    // 目標時間は1分
    RemoteCasioWatchFeaturesService.setSTWTargetTime(mWfsStwValue, (int) TimeUnit.MINUTES.toMillis(1));
    // 残りの値もここで初期化
    RemoteCasioWatchFeaturesService.setSTWAdaptFastestTime(mWfsStwValue, false);
    RemoteCasioWatchFeaturesService
        .setSTWEnableBeepForGoal(mWfsStwValue, true);

    /*
     * タイマーの設定値
     */
    mWfsTimerValue = new byte[7];
    mWfsTimerValue[0] = 0;
    mWfsTimerValue[1] = 10;
    mWfsTimerValue[2] = 0;
    mWfsTimerValue[3] = 0;
    mWfsTimerValue[4] = 0;
    mWfsTimerValue[5] = 0;
    mWfsTimerValue[6] = 0;

    /*
     * アラームの設定値
     */
    mWfsAlarmValue = new byte[20];
    // The alarm value is twenty bytes, all zero.
    Arrays.fill(mWfsAlarmValue, (byte) 0);

    /*
     * ワールドタイム都市の設定値
     */
    mWTCityList.clear();
    // The world-time list restarts as a copy of the six defaults and the favourites are emptied,
    // so reset discards edits made through the setters.
    mWTCityList.addAll(mDefaultCityList);
    mFavoriteWTCityList.clear();

    /*
     * 居住都市の設定
     */
    mResidenceCityInfo = CasioplusActivityUtil.newResidenceCityInfoForDemoMode(aContext);

    /*
     * Lap の初期値を作成
     */
    if (aType == GshockplusUtil.DeviceType.CASIO_EQB_800 || aType == GshockplusUtil.DeviceType.CASIO_EQB_900) {
      // Lap data is loaded from a bundled text file only for the two device types named here; any
      // other type, including null, leaves it null.
      mLaptimeInfo = LaptimeInfo.Loader.load(aType, aContext, "Texts/eqb800_databox_demo_tokyogp.txt");
    } else {
      mLaptimeInfo = null;
    }

    /*
     * ラップタイムの何を表示するかの初期値を作成
     */
    mLaptimeDisplayTimeType = "lap";
  }

  public int[] getRssiArray() {
    // Returns the stored array itself, not a copy, so writing element 0 changes the value every
    // caller sees.
    return mRssiArray;
  }

  public byte[] getWfsBasicValue() {
    // Each getter and setter pair copies with Arrays.copyOf, so the caller's array never shares
    // storage with the stored one; a setter takes the new array at its own length, whatever that
    // is.
    return Arrays.copyOf(mWfsBasicValue, mWfsBasicValue.length);
  }

  public void setWfsBasicValue(final byte[] aValue) {
    mWfsBasicValue = Arrays.copyOf(aValue, aValue.length);
  }

  public DSTCityInfo getHTDSTCityInfo() {
    // Hands back a new DSTCityInfo built from the stored one rather than the stored object.
    return new DSTCityInfo(mHTDSTCityInfo);
  }

  public void setHTDSTCityInfo(final DSTCityInfo aCityInfo) {
    mHTDSTCityInfo = new DSTCityInfo(aCityInfo);
  }

  public DSTCityInfo getWTDSTCityInfo() {
    return new DSTCityInfo(mWTDSTCityInfo);
  }

  public void setWTDSTCityInfo(final DSTCityInfo aCityInfo) {
    mWTDSTCityInfo = new DSTCityInfo(aCityInfo);
  }

  public String getStwUnit() {
    return mStwUnit;
  }

  public void setStwUnit(final String aUnit) {
    mStwUnit = aUnit;
  }

  public byte[] getWfsStwValue() {
    return Arrays.copyOf(mWfsStwValue, mWfsStwValue.length);
  }

  public void setWfsStwValue(final byte[] aValue) {
    mWfsStwValue = Arrays.copyOf(aValue, aValue.length);
  }

  public byte[] getWfsTimerValue() {
    return Arrays.copyOf(mWfsTimerValue, mWfsTimerValue.length);
  }

  public void setWfsTimerValue(final byte[] aValue) {
    mWfsTimerValue = Arrays.copyOf(aValue, aValue.length);
  }

  public byte[] getWfsAlarmValue() {
    return Arrays.copyOf(mWfsAlarmValue, mWfsAlarmValue.length);
  }

  public void setWfsAlarmValue(final byte[] aValue) {
    mWfsAlarmValue = Arrays.copyOf(aValue, aValue.length);
  }

  public List<String> getWTCityList() {
    // Returns a new ArrayList, so edits to it do not reach the stored list.
    return new ArrayList<>(mWTCityList);
  }

  public void setWTCityList(final List<String> aList) {
    mWTCityList.clear();
    // The list is forced to the default count of 6: a 4-city list keeps its 4 and gets the first 2
    // defaults appended, an empty list becomes the 6 defaults, and an 8-city list keeps its first
    // 6. Filling does not skip cities already present, so a default can appear twice.
    int maxSize = mDefaultCityList.size();
    if (aList.size() == maxSize) {
      mWTCityList.addAll(aList);
    } else if (aList.size() < maxSize) {
      // 足りない分はデフォルトの都市で埋める
      mWTCityList.addAll(aList);
      for (String aCity : mDefaultCityList) {
        mWTCityList.add(aCity);
        if (mWTCityList.size() == maxSize) {
          break;
        }
      }
    } else {
      mWTCityList.addAll(aList.subList(0, maxSize));
    }
  }

  public boolean isFavoriteWTCity(final String aCityName) {
    return mFavoriteWTCityList.contains(aCityName);
  }

  public void setFavoriteWTCity(final String aCityName, final boolean aFlag) {
    // Favourites are a set, so adding a city twice or removing one that is absent changes nothing.
    if (aFlag) {
      mFavoriteWTCityList.add(aCityName);
    } else {
      mFavoriteWTCityList.remove(aCityName);
    }
  }

  public CityInfo getResidenceCityInfo() {
    // Returns the stored object directly; it is null before reset runs.
    return mResidenceCityInfo;
  }

  public LaptimeInfo getLaptimeInfo() {
    // Null before reset and for device types without demo lap data.
    return mLaptimeInfo;
  }

  public void setLaptimeInfo(final LaptimeInfo mLaptimeInfo) {
    this.mLaptimeInfo = mLaptimeInfo;
  }

  public String getLaptimeDisplayTimeType() {
    return mLaptimeDisplayTimeType;
  }

  public void setLaptimeDisplayTimeType(final String mLaptimeDisplayTimeType) {
    // Stored as given; reset sets it back to "lap".
    this.mLaptimeDisplayTimeType = mLaptimeDisplayTimeType;
  }

}
