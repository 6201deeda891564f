/*
 * Shows the phone finder settings screen, where the user sets the alarm volume and sees which
 * sound is selected. The volume bar reads its start value from the stored preference and writes
 * back only when a drag ends. The sound label comes from the stored sound path, with the app's
 * default sound title as the fallback. Tapping the sound row opens the sound list screen, and a
 * result for REQUEST_SOUND_LIST re-reads the preference to refresh the label.
 */
package com.dradania.watchplus.activity.she;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradania.gshockplus.phonefinder.PhoneFinderSoundPlayer;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.SheColorSetSeekBar;

/**
 * Phone finder settings
 */
public class SheSettingsPhoneFinderFragment extends SheFragmentBase {
    /**
     * Request code that onActivityResult matches to refresh the sound label.
     */
    protected static final int REQUEST_SOUND_LIST = 1;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.PHONE_FINDER_SETTING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainerWidth(container);
        container.removeAllViews();

        View view = inflater.inflate(R.layout.she_fragment_settings_phone_finder, container, false);

        showActionBarLeftButton(view, "sheen_barbutton_back");
        showActionBarText(view, R.string.shb_phone_finder_settings);
        hideActionBarRightButton(view);

        SheColorSetSeekBar seekBar = (SheColorSetSeekBar) view.findViewById(R.id.seekbar_volume);
        seekBar.setMax(1000);
        // The stored volume is clamped into the bar's 0..1000 range, so a stored -5 shows as 0 and
        // 1500 shows as 1000.
        seekBar.setProgress(Math.min(Math.max(GshockplusPrefs.getPhoneFinderVolume(getActivity()), 0), 1000));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(Log.Tag.USER, "onStopTrackingTouch seekBar=" + seekBar);
                // Saving happens once per drag, on release, not on every progress step.
                GshockplusPrefs.setPhoneFinderVolume(getActivity(), seekBar.getProgress());
            }
        });

        updateLayout(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The sound row is looked up through the activity, not this fragment's view, so the
        // inflated layout must already be in the activity's hierarchy by onStart.
        getActivity().findViewById(R.id.layout_sound_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(Log.Tag.USER, "onClick view=" + v);
                moveToNext(new SheSettingsSoundListFragment());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Log.Tag.USER, "onActivityResult " + getClass().getSimpleName());

        // Other request codes are ignored.
        switch (requestCode) {
            case REQUEST_SOUND_LIST:
                updateLayout(getView());
                break;
        }
    }

    private void updateLayout(View view) {
        TextView soundName = (TextView) view.findViewById(R.id.text_sound_name);
        // A null path means no sound has been chosen and the default title is shown. A path whose
        // name resolves to null or "" also falls back to the default title.
        String soundPath = GshockplusPrefs.getPhoneFinderSoundName(getActivity());
        String title = ((CasioplusApplication) (getActivity().getApplication())).getConfig().mDefaultSoundTitle;
        if(soundPath != null) {
            String name = PhoneFinderSoundPlayer.getSoundName(getActivity(), soundPath, true);
            soundName.setText(TextUtils.isEmpty(name) ? title : name);
        } else {
            soundName.setText(title);
        }
    }
}
