package com.dradania.gshockplus.application;

import android.os.Handler;
import android.os.Looper;

import com.dradania.gshockplus.phonefinder.PhoneFinderSoundPlayer;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the find-me state that the watch raises when its find-phone button is pressed, and plays
 * the phone-finder sound while it lasts. The state ends when the user dismisses the alert, when
 * the watch cancels it, or after {@link #FIND_ME_TIME} ms.
 */
public class FindMeHandler {

    /** Longest time in ms that one find-me alert lasts. */
    public static final int FIND_ME_TIME = 30000;

    private final GshockplusApplicationBase mApplication;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IFindMeStateListener> mListeners = new ArrayList<IFindMeStateListener>();
    private PhoneFinderSoundPlayer mSoundPlayer = null;
    private boolean mIsPlaysoud = false;

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.d(Log.Tag.USER, "FindMe timeout");
            stop();
        }
    };

    /**
     * Listener of the find-me state.
     */
    public interface IFindMeStateListener {
        /**
         * Called when the find-me state changes.
         *
         * @param aIsPlaysoud true while the find-me alert is going on
         */
        void onChangedFindMeState(boolean aIsPlaysoud);
    }

    /**
     * @param anApplication the application that owns this handler
     */
    public FindMeHandler(GshockplusApplicationBase anApplication) {
        mApplication = anApplication;
    }

    /**
     * Starts the find-me alert. A running alert is started again from the beginning.
     *
     * @param aWithSound whether the phone-finder sound is played
     */
    public void start(boolean aWithSound) {
        Log.d(Log.Tag.USER, "FindMe start withSound=" + aWithSound);
        mHandler.removeCallbacks(mTimeoutTask);
        stopSound();
        if (aWithSound) {
            String soundName = GshockplusPrefs.getPhoneFinderSoundName(mApplication);
            if (soundName == null || soundName.isEmpty()) {
                soundName = mApplication.getConfig().mDefaultSoundFileName;
            }
            mSoundPlayer = new PhoneFinderSoundPlayer(mApplication, mApplication.getAssets());
            mSoundPlayer.playSound(mApplication, soundName, FIND_ME_TIME);
        }
        mHandler.postDelayed(mTimeoutTask, FIND_ME_TIME);
        setPlaysoud(true);
    }

    /**
     * Stops the find-me alert and its sound. Does nothing when no alert is going on.
     */
    public void stop() {
        mHandler.removeCallbacks(mTimeoutTask);
        stopSound();
        setPlaysoud(false);
    }

    /**
     * @return true while the find-me alert is going on
     */
    public boolean isPlaysoud() {
        return mIsPlaysoud;
    }

    /**
     * Adds a listener of the find-me state. Adding the same listener twice has no effect.
     *
     * @param aListener the listener
     */
    public void addListener(IFindMeStateListener aListener) {
        synchronized (mListeners) {
            if (!mListeners.contains(aListener)) {
                mListeners.add(aListener);
            }
        }
    }

    /**
     * Removes a listener of the find-me state.
     *
     * @param aListener the listener
     */
    public void removeListener(IFindMeStateListener aListener) {
        synchronized (mListeners) {
            mListeners.remove(aListener);
        }
    }

    private void stopSound() {
        if (mSoundPlayer != null) {
            mSoundPlayer.reset(mApplication);
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    private void setPlaysoud(boolean aIsPlaysoud) {
        if (mIsPlaysoud == aIsPlaysoud) {
            return;
        }
        mIsPlaysoud = aIsPlaysoud;
        // A copy, so that a listener may remove itself while it is called.
        List<IFindMeStateListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<IFindMeStateListener>(mListeners);
        }
        for (IFindMeStateListener listener : listeners) {
            listener.onChangedFindMeState(aIsPlaysoud);
        }
    }
}
