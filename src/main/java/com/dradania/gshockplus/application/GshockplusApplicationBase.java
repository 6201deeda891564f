package com.dradania.gshockplus.application;

import android.app.Application;

import com.dradania.gshockplus.analytics.Analytics;
import com.dradania.gshockplus.firebase.Firebase;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library's Application. It owns what the whole app shares: the config, the database, the
 * city list, the DST data, analytics, Firebase and the find-me handler. The subclass draws the
 * pairing-wait overlay and the find-me screen.
 */
public abstract class GshockplusApplicationBase extends Application {

    private final GshockplusConfig mConfig;
    private GshockplusDBHelper mDBHelper = null;
    private Analytics mAnalytics = null;
    private Firebase mFirebase = null;
    private List<CityInfo> mCityInfoList = Collections.emptyList();
    private CityInfo mUtcCityInfo = null;
    private DstVersion mDstVersion = null;
    private DstRules mDstRules = null;
    private DstSelections mDstSelections = null;
    private DstRamadan mDstRamadan = null;
    private FindMeHandler mFindMeHandler = null;

    /**
     * @param aConfig the application's settings, already filled in
     */
    public GshockplusApplicationBase(GshockplusConfig aConfig) {
        mConfig = aConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mDBHelper = new GshockplusDBHelper(this);

        mAnalytics = new Analytics(this);
        mAnalytics.init(mConfig.mGoogleAnalyticsConfigResId, mConfig.mEnableAdobeAnalytics);
        mFirebase = new Firebase(this);

        mCityInfoList = Collections.unmodifiableList(new ArrayList<CityInfo>(CityInfo.loadCityInfoList(this, mConfig)));
        for (CityInfo cityInfo : mCityInfoList) {
            if (cityInfo.isUtc()) {
                mUtcCityInfo = cityInfo;
                break;
            }
        }

        loadDstData();

        mFindMeHandler = new FindMeHandler(this);
    }

    /**
     * Reads the DST data again: the version first, because the other tables read the downloaded
     * files only when the version says so. Called at start and after new DST files were
     * downloaded.
     */
    public void loadDstData() {
        DstVersion version = DstVersion.loadDstVersion(this);
        mDstVersion = version;
        mDstRamadan = DstRamadan.loadDstRamadan(this);
        mDstSelections = DstSelections.loadDstSelections(this);
        mDstRules = DstRules.loadDstRules(this);
        Log.d(Log.Tag.OTHER, "loadDstData version=" + version.getDisplayVersion());
    }

    /**
     * @return the config given to the constructor
     */
    public GshockplusConfig getConfig() {
        return mConfig;
    }

    /**
     * @return the database helper
     */
    public GshockplusDBHelper getDBHelper() {
        return mDBHelper;
    }

    /**
     * @return the analytics sender
     */
    public Analytics getAnalytics() {
        return mAnalytics;
    }

    /**
     * @return the Firebase wrapper
     */
    public Firebase getFirebase() {
        return mFirebase;
    }

    /**
     * @return every city of the city list, in file order; not modifiable
     */
    public List<CityInfo> getCityInfoList() {
        return mCityInfoList;
    }

    /**
     * @return the UTC city of the city list, or null if the list has none
     */
    public CityInfo getUtcCityInfo() {
        return mUtcCityInfo;
    }

    /**
     * @return the DST data version
     */
    public DstVersion getDstVersion() {
        return mDstVersion;
    }

    /**
     * @return the DST rules
     */
    public DstRules getDstRules() {
        return mDstRules;
    }

    /**
     * @return the DST selections
     */
    public DstSelections getDstSelections() {
        return mDstSelections;
    }

    /**
     * @return the Ramadan periods
     */
    public DstRamadan getDstRamadan() {
        return mDstRamadan;
    }

    /**
     * @return the find-me handler
     */
    public FindMeHandler getFindMeHandler() {
        return mFindMeHandler;
    }

    /**
     * Deletes every row of every table of the database.
     */
    public void deleteDBData() {
        mDBHelper.deleteAllData();
    }

    /**
     * Starts the find-me alert that the watch asked for. The subclass shows its alert screen.
     *
     * @param withSound whether the phone-finder sound is played
     */
    public void showFindMe(boolean withSound) {
        mFindMeHandler.start(withSound);
    }

    /**
     * Ends the find-me alert.
     */
    public void hideFindMe() {
        mFindMeHandler.stop();
    }

    /**
     * Shows the overlay that asks the user to wait for the pairing.
     */
    public abstract void showOverlay();

    /**
     * Updates the countdown of the pairing-wait overlay, and closes it once its time is over.
     */
    public abstract void updateOverlayCloseTime();

    /**
     * Closes the pairing-wait overlay.
     */
    public abstract void closeOverlay();
}
