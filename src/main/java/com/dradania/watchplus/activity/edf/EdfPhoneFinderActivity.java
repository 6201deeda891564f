/*
 * Phone finder screen that swaps in the EDF layout for whatever layout the parent requests, and
 * opens the EDF sound list with request code 1 when the parent asks for the sound list.
 */
package com.dradania.watchplus.activity.edf;

import android.content.Intent;

import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.PhoneFinderActivity;

/**
 * 携帯サウンド発見画面
 */
public final class EdfPhoneFinderActivity extends PhoneFinderActivity {

    /**
     * EDF用レイアウトを設定する
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.edf_activity_phone_finder);
    }

    /**
     * 携帯サウンド一覧画面起動
     */
    @Override
    protected void startSoundListActivity() {
        Intent intent = new Intent(this, EdfSoundListActivity.class);
        startActivityForResultUnMultiple(intent, 1);
    }


}
