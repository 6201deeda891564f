/*
 * Shows a signal-strength meter of five bar views: it turns RSSI readings into a level and makes
 * that many leading bars visible. setRssiArray computes the level from the first reading against
 * ascending thresholds, then updateStrengthView applies it to each bar through the overridable
 * per-bar method.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dradania.watchplus.R;

public class RadioFieldStrengthView extends LinearLayout {

    private static final int[] STRANGTH_VIEW_IDS = new int[]{
            R.id.image_strength1,
            R.id.image_strength2,
            R.id.image_strength3,
            R.id.image_strength4,
            R.id.image_strength5,
    };

    /** Rssi指数に対する電波強度の変化点。5段階。 */
    private static final int[] RSSI_LEVELS = new int[]{-100, -90, -80, -70, -60};

    /** RSSIから求めた現在の強度 */
    private int mStrangth = 0;

    /** アイコンをどの程度表示するかを決める基準となるRSSIの変化点 */
    private int[] mRssiLevels = RSSI_LEVELS;

    public RadioFieldStrengthView(Context context) {
        super(context);
    }

    public RadioFieldStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioFieldStrengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * RSSI指数に対する電波強度の変化点を指定。
     *
     * @param levels 値は昇順である前提
     */
    protected void setRssiLevels(int[] levels) {
        // The thresholds must be ascending, because the level is the index of the first threshold
        // above the reading.
        mRssiLevels = levels;
    }

    /**
     * 先頭のRSSI値から電波強度を求め、アイコン表示を更新する。
     */
    public void setRssiArray(int[] rssi) {
        // A null or empty array means no signal, so all bars are hidden.
        if (rssi == null || rssi.length == 0) {
            mStrangth = 0;
        } else {
            int value = rssi[0];
            int len = mRssiLevels.length;
            // Example with the default levels: -85 is not below -100 or -90 but is below -80, so
            // the level is 2; -55 is below none, so the last branch sets 5; -120 gives 0. With an
            // empty threshold array the loop does not run and the previous level stays.
            for (int i = 0; i < len; i++) {
                if (value < mRssiLevels[i]){
                    mStrangth = i;
                    break;
                }
                else if(i + 1 == len){
                    mStrangth = i + 1;
                }
            }
        }
        updateStrengthView();
    }

    /**
     * setRssiArrayの内部メソッド。現在の強度に応じてアイコン表示の変更を行う
     */
    private void updateStrengthView() {
        final int currentStrength = mStrangth;

        final int count = STRANGTH_VIEW_IDS.length;
        for (int i = 0; i < count; i++) {
            // Bar i shows when the level exceeds i, so level 2 shows the first two bars; levels
            // above 5 show all five.
            updateStrengthView(this.findViewById(STRANGTH_VIEW_IDS[i]), (currentStrength > i));
        }
    }

    /**
     * updateStrengthViewの内部メソッド。1つのレイアウトだけを切り替え、実際の表示変更を行う
     */
    protected void updateStrengthView(View sttengthImageView, boolean visible) {
        // INVISIBLE keeps each bar's space, so the meter's layout does not shift as bars change.
        sttengthImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
