/*
 * Drives the app-design screen: four color-set rows act as one radio group, and there is also an
 * entry for picking a wallpaper from the device library. The row for the activity's current color
 * set starts checked. Tapping a row checks only that row, calls deleteUserTrimmingImage, disables
 * the controls and opens a preview fragment modally with the chosen color set. A library pick
 * opens the system picker, and a returned URI opens a trimming fragment 200 ms later. When that
 * fragment reports OK, its "color_set" extra becomes this fragment's result and the back stack is
 * popped through "SHE_HOME". Thumbnails switch to a separate drawable set when the GATT service
 * reports country type CN.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.FragmentBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.CheckableLinearLayout;
import com.dradania.watchplus.view.SheColorSet;

import java.util.HashMap;
import java.util.Map;

/**
 * デザイン変更
 */
public class SheSettingsChangeDesignFragment extends SheFragmentBase {

    /**
     * Request code handed to the preview fragment; onFragmentResult here acts only on the trimming
     * code.
     */
    private static final int REQUEST_PREVIEW = 1;
    /**
     * Request code for the system image picker launched with startActivityForResult and matched in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_CONTACT_IMAGE = 12;
    /**
     * Code under which the trimming fragment reports back; onFragmentResult acts on it only
     * together with Result.OK.
     */
    public static final int REQUEST_TRIMMING_AND_COLOR_SET = 13;

    private static final String IMAGE_MIME_TYPE = "image/*";

    private View mRootView = null;

    private SheMainActivity mActivity;
    private SheColorSet mOldColorSet;

    /**
     * Maps a color set to its radio row so the current setting can be shown checked; it must stay
     * the exact inverse of RADIO_RESOURCE_COLORSET_MAP.
     */
    private static final Map<SheColorSet, Integer> RADIO_COLORSET_RESOURCE_MAP;
    static {
        RADIO_COLORSET_RESOURCE_MAP = new HashMap<SheColorSet, Integer>();
        RADIO_COLORSET_RESOURCE_MAP.put(SheColorSet.SH1, R.id.layout_radio_button_1);
        RADIO_COLORSET_RESOURCE_MAP.put(SheColorSet.SH2, R.id.layout_radio_button_2);
        RADIO_COLORSET_RESOURCE_MAP.put(SheColorSet.SH3, R.id.layout_radio_button_3);
        RADIO_COLORSET_RESOURCE_MAP.put(SheColorSet.SH4, R.id.layout_radio_button_4);
    }

    /**
     * Its key set is the list of rows used for listener registration, unchecking and enabling, and
     * get(v.getId()) turns a tapped row back into its color set.
     */
    private static final Map<Integer, SheColorSet> RADIO_RESOURCE_COLORSET_MAP;
    static {
        RADIO_RESOURCE_COLORSET_MAP = new HashMap<Integer, SheColorSet>();
        RADIO_RESOURCE_COLORSET_MAP.put(R.id.layout_radio_button_1, SheColorSet.SH1);
        RADIO_RESOURCE_COLORSET_MAP.put(R.id.layout_radio_button_2, SheColorSet.SH2);
        RADIO_RESOURCE_COLORSET_MAP.put(R.id.layout_radio_button_3, SheColorSet.SH3);
        RADIO_RESOURCE_COLORSET_MAP.put(R.id.layout_radio_button_4, SheColorSet.SH4);
    }

    /**
     * CHINA仕様対応
     */
    private CountryJudgmentServer.CountryType mCountryType = null;

    /** タグ名。 */
    public static final String FRAGMENT_NAME = "SHE_CHANGE_DESIGN";

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SET_APP_DESIGN;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SheMainActivity) activity;
    }

    /** (非 Javadoc) {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainerWidth(container);
        container.removeAllViews();
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the container.
        View v = inflater.inflate(R.layout.she_fragment_settings_change_design, null);
        mRootView = v;

        // アクションバーに表示するボタン類の設定。
        showActionBarLeftButton(v, "sheen_barbutton_back");
        showActionBarText(v, R.string.set_app_design);
        hideActionBarRightButton(v);

        // ラジオボタンにリスナ登録
        for (Integer id : RADIO_RESOURCE_COLORSET_MAP.keySet()) {
            View resource = v.findViewById(id);
            if (resource == null) {
                Log.e(Log.Tag.OTHER, "findViewById() return null.");
                continue;
            }

            // A row that is not a CheckableLinearLayout gets no click listener, only a log entry.
            if (resource instanceof CheckableLinearLayout) {
                CheckableLinearLayout layout = (CheckableLinearLayout) resource;
                layout.setOnClickListener(mOnClickListener);
            } else {
                Log.e(Log.Tag.OTHER, "not CheckableLinearLayout.");
            }
        }

        // 現在設定されているカラーセットを表示
        SheColorSet currentColorType = ((SheMainActivity) getActivity()).getColorSet();
        // getColorSet must return one of SH1 to SH4; any other value makes the map return null and
        // the int unboxing for findViewById fails.
        CheckableLinearLayout currentLayout = (CheckableLinearLayout) v
                .findViewById(RADIO_COLORSET_RESOURCE_MAP.get(currentColorType));
        currentLayout.setChecked(true);

        // ライブラリから選択ボタン
        v.findViewById(R.id.layout_select_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImagePicker();
            }
        });

        // サムネイル画像を変更(中国仕様対応)
        updateThumViewForChina();

        return v;
    }

    /** (非 Javadoc) {@inheritDoc} */
    @Override
    public void onDestroyView() {
        for (int id : RADIO_RESOURCE_COLORSET_MAP.keySet()) {
            // Listeners are cleared before super.onDestroyView so getView still returns the root
            // here.
            View resource = getView().findViewById(id);
            if (resource instanceof CheckableLinearLayout) {
                resource.setOnClickListener(null);
            }
        }
        getView().findViewById(R.id.layout_select_wallpaper).setOnClickListener(null);

        super.onDestroyView();
    }

    /**
     * Reruns the thumbnail update, which returns early during onCreateView if the activity has no
     * GATT service yet.
     */
    @Override
    public void onActivityServiceConnected(GattClientService gattClientService) {
        updateThumViewForChina();
    }

    /**
     * The country type is read once and cached in mCountryType; if the service is null, the
     * layout's default thumbnails stay, and a null country type is queried again on the next call.
     */
    private void updateThumViewForChina() {
        GattClientService service = mActivity.getGattClientService();
        if (service == null) {
            return;
        }
        if (mCountryType == null) {
            CountryJudgmentServer countryJudgmentServer = service.getCountryJudgmentServer();
            mCountryType = countryJudgmentServer.getCountryType();
        }
        // Only CN selects the _ch_ drawables; any other type, including null, sets the standard
        // four.
        if (mCountryType == CountryJudgmentServer.CountryType.CN) {
            ((ImageView) mRootView.findViewById(R.id.image_thum_colorset_sh1))
                    .setImageResource(R.drawable.sheen_thum_colorset_ch_sh1);
            ((ImageView) mRootView.findViewById(R.id.image_thum_colorset_sh2))
                    .setImageResource(R.drawable.sheen_thum_colorset_ch_sh2);
            ((ImageView) mRootView.findViewById(R.id.image_thum_colorset_sh3))
                    .setImageResource(R.drawable.sheen_thum_colorset_ch_sh3);
            ((ImageView) mRootView.findViewById(R.id.image_thum_colorset_sh4))
                    .setImageResource(R.drawable.sheen_thum_colorset_ch_sh4);
        } else {
            ((ImageView) mRootView.findViewById(R.id.image_thum_colorset_sh1))
                    .setImageResource(R.drawable.sheen_thum_colorset_sh1);
            ((ImageView) mRootView.findViewById(R.id.image_thum_colorset_sh2))
                    .setImageResource(R.drawable.sheen_thum_colorset_sh2);
            ((ImageView) mRootView.findViewById(R.id.image_thum_colorset_sh3))
                    .setImageResource(R.drawable.sheen_thum_colorset_sh3);
            ((ImageView) mRootView.findViewById(R.id.image_thum_colorset_sh4))
                    .setImageResource(R.drawable.sheen_thum_colorset_sh4);
        }
    }

    /**
     * One listener is shared by all four rows; the cast in onClick relies on onCreateView
     * attaching it only to CheckableLinearLayout rows.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            checkRadioGroup((CheckableLinearLayout) v);
        }
    };

    /**
     * Emulates a radio group by hand: every row, looked up through the activity rather than the
     * fragment root, is unchecked, then the tapped row is checked before navigating to the
     * preview.
     */
    private void checkRadioGroup(CheckableLinearLayout v) {
        getSheMainActivity().stopBackgroundAnimation();
        for (int id : RADIO_RESOURCE_COLORSET_MAP.keySet()) {
            View resource = mActivity.findViewById(id);
            if (resource == null) {
                Log.e(Log.Tag.OTHER, "findViewById() return null.");
                continue;
            }

            if (resource instanceof CheckableLinearLayout) {
                CheckableLinearLayout layout = (CheckableLinearLayout) resource;
                layout.setChecked(false);
            } else {
                Log.e(Log.Tag.OTHER, "not CheckableLinearLayout.");
            }
        }
        v.setChecked(true);

        // For example, a tap on layout_radio_button_3 yields SH3, which is passed to
        // SheSettingsPreviewFragment.newInstance.
        SheColorSet colorSet = RADIO_RESOURCE_COLORSET_MAP.get(v.getId());
        // トリミング済みのユーザー画像を削除
        deleteUserTrimmingImage(getActivity(), isDemoMode());
        // Disabling the rows, library button and action bar before the transition keeps a second
        // tap from pushing another preview.
        enableButtons(false);
        // 遷移
        SheSettingsPreviewFragment fragment = SheSettingsPreviewFragment.newInstance(colorSet, REQUEST_PREVIEW);
        fragment.setAnimationType(CasioplusActivityBase.FragmentAnimationType.MODAL);
        moveToNextForResultWithTarget(fragment);
    }

    private void startImagePicker() {
        try {
            // Controls are disabled before the picker starts; if no activity handles ACTION_PICK,
            // the catch turns them back on.
            enableButtons(false);
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(IMAGE_MIME_TYPE);
            startActivityForResult(intent, REQUEST_PICK_CONTACT_IMAGE);
        }
        catch (ActivityNotFoundException e) {
            Log.w(Log.Tag.OTHER, "not found activity(REQUEST_PICK_CONTACT_IMAGE)", e);
            enableButtons(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        if (requestCode == REQUEST_PICK_CONTACT_IMAGE) {
            // Whatever the result code, the controls are re-enabled below, so a cancelled pick
            // restores the screen.
            if (resultCode == Activity.RESULT_OK) {
                final Uri uri = data.getData();
                if (uri != null) {
                    // The Handler uses the current thread's Looper; after 200 ms it pushes the
                    // trimming fragment with the URI as a string, registered under FRAGMENT_NAME
                    // with REQUEST_TRIMMING_AND_COLOR_SET.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            SheSettingsTrimmingFragment fragment = SheSettingsTrimmingFragment.newInstance(uri.toString());
                            fragment.setAnimationType(CasioplusActivityBase.FragmentAnimationType.MODAL);
                            moveToNextForResultWithName(fragment, FRAGMENT_NAME, REQUEST_TRIMMING_AND_COLOR_SET);
                        }
                    }, 200);
                }
            }
            enableButtons(true);
        }

        // super is called for every request code, so base-class handling still runs after the
        // picker case.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onFragmentResult(int requestCode, FragmentBase.Result result, Intent data) {

        // A cancelled or failed trimming result leaves this screen as it is.
        if (requestCode == REQUEST_TRIMMING_AND_COLOR_SET && result == FragmentBase.Result.OK) {
            Intent intent = new Intent();
            intent.putExtra("color_set", data.getStringExtra("color_set"));
            // The forwarded "color_set" string is set as the result before the pop; flag 1 is
            // FragmentManager.POP_BACK_STACK_INCLUSIVE, so the "SHE_HOME" entry itself is popped
            // along with everything above it.
            setResult(FragmentBase.Result.OK, intent);
            //次の画面でもモーダルアニメーションを適応する
            setAnimationType(CasioplusActivityBase.FragmentAnimationType.MODAL);
            // ホーム画面を含めてバックスタックから戻す
            getFragmentManager().popBackStackImmediate("SHE_HOME", 1);
        }
    }

    /**
     * Toggles the four rows, the library button, and the action bar back button and title
     * together; it needs a live view, since it goes through getView.
     */
    private void enableButtons(boolean isEnable) {
        for (int id : RADIO_RESOURCE_COLORSET_MAP.keySet()) {
            View resource = getView().findViewById(id);
            if (resource instanceof CheckableLinearLayout) {
                resource.setEnabled(isEnable);
            }
        }
        getView().findViewById(R.id.layout_select_wallpaper).setEnabled(isEnable);
        getView().findViewById(R.id.actionbar_left_button).setEnabled(isEnable);
        getView().findViewById(R.id.actionbar_text).setEnabled(isEnable);
    }
}
