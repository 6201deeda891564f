/*
 * Help page on clearing the pairing record on the watch itself, with one section for each of three
 * models. Two of the sections share the same HTML-formatted text. Index buttons scroll to a
 * model's section. When the caller passes one of those three DeviceType values, the guide figure,
 * the model index and the dividers are hidden and only the matching section stays visible. Without
 * that value, or with any other type, the full page is shown.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradania.gshockplus.util.GshockplusUtil.DeviceType;
import com.dradania.watchplus.R;

/**
 * 時計のペアリング設定を解除するには
 */
public class HelpClearWatchPairingActivity extends CasioplusActivityBase {

    public HelpClearWatchPairingActivity() {
        super(ScreenType.HELP_CLEAR_WATCH_PAIRING);
    }


    /**
     * Key for a Serializable DeviceType, read back with a cast in onCreate.
     */
    public static final String EXTRA_DEVICE_TYPE = "extra_device_type";
    /** スクロールビュー */
    ScrollView mScrollView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_clear_watch_pairing);

        mScrollView = (ScrollView)findViewById(R.id.scroll_view);
        TextView eqbPairing500DescText = (TextView)findViewById(R.id.text_clear_eqb_500_pairing_desc);
        // Html.fromHtml renders the markup in the string resource; the resulting Spanned is set on
        // both EQB sections.
        Spanned eqbPairingMessage = Html.fromHtml(getString(R.string.help_clear_eqb_pairing_desc));
        eqbPairing500DescText.setText(eqbPairingMessage);

        TextView eqbPairing510DescText = (TextView)findViewById(R.id.text_clear_eqb_510_pairing_desc);
        eqbPairing510DescText.setText(eqbPairingMessage);

        TextView ecbPairing500DescText = (TextView)findViewById(R.id.text_clear_ecb_500_pairing_desc);
        Spanned ecbPairingMessage = Html.fromHtml(getString(R.string.help_clear_ecb_500_pairing_desc));
        ecbPairing500DescText.setText(ecbPairingMessage);

        findViewById(R.id.button_help_eqb_500).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_eqb_510).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_ecb_500).setOnClickListener(mOnClickListener);

        // Null when the extra is absent; then none of the three flags is true and every section
        // stays visible.
        DeviceType deviceType = (DeviceType)getIntent().getSerializableExtra(EXTRA_DEVICE_TYPE);
        boolean isEqb500 = deviceType==DeviceType.CASIO_EQB_500;
        boolean isEqb510 = deviceType==DeviceType.CASIO_EQB_510;
        boolean isEcb500 = deviceType==DeviceType.CASIO_ECB_500;
        if (isEqb500 || isEqb510 || isEcb500) {
            //デバイスタイプが指定された場合は型番情報を隠し、該当機種の説明のみ表示
            findViewById(R.id.fig_guide_watch).setVisibility(View.GONE);
            findViewById(R.id.layout_watch_name).setVisibility(View.GONE);
            // At most one flag can be true, since each compares against a different constant, so
            // exactly one section stays visible in this branch.
            findViewById(R.id.layout_help_eqb_500).setVisibility(isEqb500 ? View.VISIBLE:View.GONE);
            findViewById(R.id.divider1).setVisibility(View.GONE);
            findViewById(R.id.layout_help_eqb_510).setVisibility(isEqb510 ? View.VISIBLE:View.GONE);
            findViewById(R.id.divider2).setVisibility(View.GONE);
            findViewById(R.id.layout_help_ecb_500).setVisibility(isEcb500 ? View.VISIBLE:View.GONE);
        }
    }

    /**
     * Each index button jumps the scroll view to the top of its section; scrollTo sets an absolute
     * offset rather than scrolling by a delta.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_help_eqb_500:
                    mScrollView.scrollTo(0, findViewById(R.id.layout_help_eqb_500).getTop());
                    break;
                case R.id.button_help_eqb_510:
                    mScrollView.scrollTo(0, findViewById(R.id.layout_help_eqb_510).getTop());
                    break;
                case R.id.button_help_ecb_500:
                    mScrollView.scrollTo(0, findViewById(R.id.layout_help_ecb_500).getTop());
                    break;
            }
        }
    };
}
