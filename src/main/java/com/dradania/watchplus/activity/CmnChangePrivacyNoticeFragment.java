/*
 * Screen for changing the agreement to the privacy notice. It offers two paths: open the privacy
 * notice for a result, or move on to a stop-service alert. While it is shown, onStart asks the
 * host MainActivity to stop reconnecting on foreground and hides the world map, and onBackPressed
 * undoes both before the base handling. An OK result from the notice closes this screen through
 * the activity's back handling.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

public class CmnChangePrivacyNoticeFragment extends FragmentBase {
    /**
     * Marks the privacy-notice request when onFragmentResult is called; no other request code is
     * handled.
     */
    private  final static int REQUEST_CODE_PRIVACY_NOTICE = 1;
    @Override
    protected ScreenType getScreenType() {
        return ScreenType.CHANGE_AGREEMENT_TO_PRIVACY_NOTICE;
    }

    @Override
    public View onCreateView(LayoutInflater aLayoutInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        Log.d(Log.Tag.OTHER, "CmnChangePrivacyNoticeFragment#onCreateView() aContainer=" + aContainer);
        setContainerWidth(aContainer);
        View view = aLayoutInflater.inflate(R.layout.cmn_fragment_change_privacy_notice, aContainer, false);

        // open privacy notice to change the optional privacy setting
        view.findViewById(R.id.button_change_option_privacy_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        // Started for a result so that onFragmentResult can close this screen once
                        // the notice reports OK.
                        moveToNextForResult(CmnPrivacyNoticeFragment.newInstance(false, true), REQUEST_CODE_PRIVACY_NOTICE);
                    }
                });

        // start Warningfragment
        view.findViewById(R.id.button_stop_service).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        moveToNext(new CmnAlertStopServiceFragment());
                    }
                });

        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        showActionBarText(view, R.string.change_agreement_to_privacy_notice);
        hideActionBarRightButton(view);
        return view;
    }

    @Override
    protected void onFragmentResult(int aRequestCode, Result aResult, Intent aIntent) {
        switch (aRequestCode) {
            case REQUEST_CODE_PRIVACY_NOTICE:
                // Any result other than OK leaves this screen open.
                if (aResult != Result.OK) {
                    return;
                }
                Activity activity = getActivity();
                // getActivity() returns null when the fragment is not attached, and the back press
                // is skipped then.
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        // The cast requires the host to be MainActivity and throws otherwise; both calls run
        // before super.onStart.
        MainActivity activity = (MainActivity) getActivity();
        activity.stopReconnectOnForeground();
        activity.setWorldmapVisibility(View.INVISIBLE);
        super.onStart();
    }

    @Override
    public boolean onBackPressed() {
        // Restores the reconnect behaviour and the world map that onStart changed, then returns
        // the base class result.
        MainActivity activity = (MainActivity) getActivity();
        activity.cancelStopReconnectOnForeground();
        activity.setWorldmapVisibility(View.VISIBLE);
        return super.onBackPressed();
    }
}
