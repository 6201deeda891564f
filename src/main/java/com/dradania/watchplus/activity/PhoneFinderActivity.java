/*
 * Shows the phone finder settings screen: a volume seek bar tied to a stored preference, and a row
 * that shows the chosen sound's name and opens the sound list screen. onCreate reads the saved
 * volume, clamps it into the bar's range and attaches a listener that saves the value only when a
 * drag ends. updateLayout turns the stored sound name into a display title. It runs once at
 * creation and again whenever the sound list screen returns, since that screen writes the
 * preference itself.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradania.gshockplus.phonefinder.PhoneFinderSoundPlayer;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;

/**
 * スマートフォンさがすの画面.
 */
public class PhoneFinderActivity extends CasioplusActivityBase {

    // ===========================================================
    // Constants
    // ===========================================================

    /** サウンドの一覧画面表示用のリクエスト. */
    protected static final int REQUEST_SOUND_LIST = 1;

    // ===========================================================
    // Constructors
    // ===========================================================

    public PhoneFinderActivity() {
        // Registers this screen with the base class as ScreenType.PHONE_FINDER.
        super(ScreenType.PHONE_FINDER);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_finder);

        // イベントリスナを登録します.
        findViewById(R.id.layout_sound_list).setOnClickListener(mOnClickListener);

        // シークバーの設定を行います.
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_volume);
        // The bar works on a fixed range of 0 to 1000, so the stored volume must fit that range.
        seekBar.setMax(1000);
        int progress = GshockplusPrefs.getPhoneFinderVolume(getApplicationContext());
        // Clamps values saved out of range: a stored 1200 shows as 1000 and a stored -5 shows as
        // 0.
        progress = Math.min(Math.max(progress, 0), 1000);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(Log.Tag.USER, "onStopTrackingTouch seekBar=" + seekBar);
                // Saving only here means one preference write per drag, not one for every progress
                // step.
                GshockplusPrefs
                        .setPhoneFinderVolume(getApplicationContext(), seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do Nothing.
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Do Nothing.
            }
        });

        // Fills in the sound name on first display; later refreshes come from onActivityResult.
        updateLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Log.Tag.USER, "onActivityResult " + getClass().getSimpleName());
        switch (requestCode) {
        // Refreshes whatever the result code is, because the sound list screen saves its choice
        // straight to the preference and sets no result.
        case REQUEST_SOUND_LIST:
            // サウンドの一覧画面から戻ったら画面を更新します.
            updateLayout();
            break;

        default:
            break;
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * レイアウトの表示を最新に更新します.
     */
    private void updateLayout() {
        TextView textViewSoundName = (TextView) findViewById(R.id.text_sound_name);
        String soundName = GshockplusPrefs.getPhoneFinderSoundName(getApplicationContext());
        String defaultSoundTitle = ((CasioplusApplication) getApplication()).getConfig().mDefaultSoundTitle;
        // With no saved name, the configured default title is shown.
        if (soundName != null) {
            String localName = PhoneFinderSoundPlayer.getSoundName(this, soundName, true);
            // A saved name that resolves to an empty title, for example a sound that can no longer
            // be read, also falls back to the default title.
            textViewSoundName.setText(TextUtils.isEmpty(localName) ? defaultSoundTitle : localName);
        } else {
            textViewSoundName.setText(defaultSoundTitle);
        }
    }

    /**
     * サウンドの一覧画面に遷移させます.
     */
    protected void startSoundListActivity() {
        // サウンドの一覧画面へ
        startActivityForResultUnMultiple(new Intent(this, SoundListActivity.class),
                REQUEST_SOUND_LIST);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(Log.Tag.USER, "onClick view=" + view);
            // Only the sound list row is handled; clicks from other views are logged and ignored.
            switch (view.getId()) {
            case R.id.layout_sound_list:
                startSoundListActivity();
                break;
            }
        }
    };
}
