/*
 * Sound list screen in EDF styling. It replaces the requested layout with the EDF one, supplies
 * the EDF music button drawable, and swaps the label and item row layouts for EDF versions while
 * leaving other layout IDs to the parent.
 */
package com.dradania.watchplus.activity.edf;

import android.view.LayoutInflater;
import android.view.View;

import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.SoundListActivity;

/**
 * 携帯サウンド一覧起動画面
 */
public final class EdfSoundListActivity extends SoundListActivity {

    /**
     * EDF用レイアウトを設定する
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.edf_activity_sound_list);
    }

    @Override
    protected int getBtnMusicResId() {
        return R.drawable.edf_btn_music;
    }

    /** layouID毎のView生成リソースの定義 */
    @Override
    protected View inflateView(LayoutInflater inflater, int resourceId) {
        // Inflating with a null root gives these rows no layout params from a parent; any unknown
        // ID falls back to the parent's own inflation.
        switch (resourceId) {
        case R.layout.sound_list_label:
            return inflater.inflate(R.layout.edf_sound_list_label, null);
        case R.layout.sound_list_item:
            return inflater.inflate(R.layout.edf_sound_list_item, null);
        default:
            return super.inflateView(inflater, resourceId);
        }
    }
}
