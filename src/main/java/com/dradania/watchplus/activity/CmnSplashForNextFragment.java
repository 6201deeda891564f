/*
 * Shows a short splash that waits for its container's first global layout, centers the map in the
 * hosting MainActivity, and then after one second moves on to the terms-of-use screen or the
 * splash screen depending on the saved privacy answer. The delay runs on a Handler; onStop cancels
 * it and centers nothing further, while onStart re-posts a full one-second delay if the move was
 * scheduled but had not yet run. The host must be a MainActivity, because the lifecycle methods
 * cast to it.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

/**
 * スプラッシュ画面のFragment。
 *
 */
public class CmnSplashForNextFragment extends FragmentBase {

    /**
     * Kept in a field so the listener can unregister itself on its first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private ViewGroup mContainer;
    private final Handler mHandler = new Handler();
    /**
     * True from the first layout until the runnable runs; it lets onStart reschedule a move that
     * onStop cancelled.
     */
    private boolean mIsMoveToNextPending;
    private final Runnable mMoveToNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before navigating so a later onStart does not post the move again.
            mIsMoveToNextPending = false;
            moveToNextFragment();
        }
    };

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.NO_DATA;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup aContainer, Bundle savedInstanceState) {
        Log.d(Log.Tag.OTHER, "CmnSplashForNextFragment#onCreateView() aContainer=" + aContainer);

        mContainer = aContainer;
        setContainerWidth(aContainer);
        // Registered before inflation; it fires after the container's next layout pass.
        addToGlobalLayoutListener();

        View rootView = inflater.inflate(R.layout.cmn_fragment_splash_for_next_fragment, aContainer, false);
        hideActionBarLeftButton(rootView);
        hideActionBarText(rootView);
        hideActionBarRightButton(rootView);


        return rootView;
    }

    @Override
    public void onStart() {
        Log.d(Log.Tag.OTHER, "CmnSplashForNextFragment#onStart()");

        super.onStart();

        MainActivity activity = (MainActivity)getActivity();
        activity.moveMapToCenter();

        // Example: stopped half a second after layout, the callback was removed but the flag is
        // still true, so this posts a fresh 1000 ms delay.
        if (mIsMoveToNextPending) {
            mHandler.removeCallbacks(mMoveToNextRunnable);
            mHandler.postDelayed(mMoveToNextRunnable, 1000);
        }
    }

    @Override
    public void onStop() {
        Log.d(Log.Tag.OTHER, "CmnSplashForNextFragment#onStop()");

        super.onStop();

        MainActivity activity = (MainActivity)getActivity();
        activity.cancelMapMove();
        // Cancels the pending move while stopped; mIsMoveToNextPending stays set for onStart.
        mHandler.removeCallbacks(mMoveToNextRunnable);
    }

    /**
     * コンテナにGlobalLayoutListenerを登録する。
     */
    private void addToGlobalLayoutListener() {
        final MainActivity activity = (MainActivity)getActivity();

        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // One-shot listener: it removes itself so the map centering and the delayed move
                // are set up only once.
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                mGlobalLayoutListener = null;

                activity.moveMapToCenter();

                // 1秒後に次のFragmentへ遷移する。
                mIsMoveToNextPending = true;
                // Removing first ensures that at most one move is pending on the Handler.
                mHandler.removeCallbacks(mMoveToNextRunnable);
                mHandler.postDelayed(mMoveToNextRunnable, 1000);
            }
        };
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * 次のFragmentへ遷移する。
     */
    private void moveToNextFragment() {

        PrivacySettings.Settings settings = PrivacySettings.getSettings(getActivity());

        // No recorded privacy answer leads to the terms-of-use screen; otherwise the splash
        // fragment is shown.
        if (!settings.mIsAnswered) {
            moveToNextNoBack(new CmnTermsOfUseFragment());
        } else {
            moveToNextNoBack(CmnSplashFragment.newInstanceAsSplash());
        }
    }

}
