/*
 * Shows a guide screen built from five stacked panels, a top menu and four detail pages, with only
 * the panel for the current GuideMode visible. onCreateView wires every panel's click areas
 * through layoutGuide and then shows the top panel. Taps on the menu switch panels through
 * changeGuideMode, except the time-setting area, which pushes SheGuidanceTimeCorrectionFragment.
 * Back presses and back areas return a detail panel to the top and only reach the activity from
 * there. Each panel has a Japanese and an English sub-layout picked from the default locale, and a
 * global layout listener matches the picked sub-layout's height to its panel's guide image each
 * time the root height changes.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.SheColorSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Sheenガイド表示用のフラグメント
 */
public class SheGuidanceFragment extends SheFragmentBase{

    /**
     * Back-stack name that the close buttons here and in SheGuidanceTimeCorrectionFragment pop,
     * including the named entry itself.
     */
    public static final String FRAGMENT_NAME = "GUIDANCE_HOME";

    /**
     * Maps each mode to its panel's view id. The HashMap has no fixed iteration order, which does
     * no harm because every loop treats each panel on its own.
     */
    private static final Map<GuideMode, Integer> GUIDE_LAYOUT_MAP = new HashMap<>();
    /**
     * Root height at the last resize. onCreateView sets it to 0, so the first layout pass with a
     * nonzero height resizes every panel.
     */
    private int mHeightContainer = 0;

    static {
        GUIDE_LAYOUT_MAP.put(GuideMode.TOP, R.id.guide_top);
        GUIDE_LAYOUT_MAP.put(GuideMode.WORLD_TIME, R.id.guide_worldtime);
        GUIDE_LAYOUT_MAP.put(GuideMode.DAILY_TIME_ADJUSTMENT, R.id.guide_daily_time_adjustment);
        GUIDE_LAYOUT_MAP.put(GuideMode.CONNECTION, R.id.guide_connection);
        GUIDE_LAYOUT_MAP.put(GuideMode.PHONE_FINDER, R.id.guide_phone_finder);
    }

    /**
     * Click areas on the top panel; each gets mModeChangedListener.
     */
    private static final int[] GUIDE_AREA_TOP = new int[]{
            R.id.area_worldtime,
            R.id.area_settimg_time,
            R.id.area_daily_time_adjustment,
            R.id.area_connection,
            R.id.area_phone_finder
    };

    //画面モード変更
    public enum GuideMode {
        TOP,                        // モード表示
        WORLD_TIME,                 // ワールドタイム
        DAILY_TIME_ADJUSTMENT,      // 日常差補正
        CONNECTION,                 // 接続アプリの使い方
        PHONE_FINDER,               // フォンファインダの使い方
    }

    /**
     * Panel now shown. onCreateView sets it back to TOP, so a recreated view opens on the menu.
     */
    private GuideMode mGuideMode = GuideMode.TOP;

    /**
     * Kept in order to call overridePendingTransition; the cast throws if the host is not of that
     * class.
     */
    private CasioplusActivityBase mActivity = null;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.GUIDE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activity参照を保持
        mActivity = (CasioplusActivityBase)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContainerWidth(container);
        setColorSet(SheColorSet.SH1);

        // 初期化前にすべて削除
        container.removeAllViews();

        // attachToRoot is false; the framework adds the returned view to the container.
        View layout = inflater.inflate(R.layout.she_fragment_guidance, container, false);

        mGuideMode = GuideMode.TOP;

        // Every panel is wired before any panel is shown.
        for (Map.Entry<GuideMode,Integer> entry : GUIDE_LAYOUT_MAP.entrySet()) {
            View view = layout.findViewById(entry.getValue());

            layoutGuide(entry.getKey(), view);
        }

        // Shows TOP, hides the other panels and sets the action bar buttons to match.
        changeGuideMode(mGuideMode, layout);

        mHeightContainer = 0;

        // Removed again in onDestroyView.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView, while getView still returns this view.
        removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        super.onDestroyView();
    }

    @Override
    protected void onActionBarRightButtonClick(View view) {

        // 1: POP_BACK_STACK_INCLUSIVE
        if (!getFragmentManager().popBackStackImmediate(FRAGMENT_NAME, 1)) {
            // Runs only when popBackStackImmediate found nothing to pop, so the whole activity
            // closes with a slide-down transition.
            getActivity().finish();
            mActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;

        // A detail panel consumes the press by returning to the top. At TOP the method returns
        // false and leaves the press to the caller.
        if (mGuideMode != GuideMode.TOP) {
            changeGuideMode(GuideMode.TOP, getView());
            ret = true;
        }

        return ret;
    }

    /*
     * ビューの変更(トップ／各説明-jp/en)
     */
    private void changeGuideMode(GuideMode mode, View parentView) {
        mGuideMode = mode;

        Locale locale = Locale.getDefault();
        // Only a default locale equal to Locale.JAPAN (ja_JP) picks the Japanese layout; plain
        // "ja" with no country, for example, gets English.
        int layoutId = (Locale.JAPAN.equals(locale)) ? R.id.layout_japanese : R.id.layout_english;

        for (Map.Entry<GuideMode,Integer> entry : GUIDE_LAYOUT_MAP.entrySet()) {
            View view = parentView.findViewById(entry.getValue());
            if (entry.getKey() == mode) {
                view.setVisibility(View.VISIBLE);

                // Only the locale's sub-layout is made visible; the other language's sub-layout
                // keeps the visibility set in XML.
                PercentRelativeLayout layout = ((PercentRelativeLayout) view.findViewById(layoutId));
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
            } else {
                // INVISIBLE keeps hidden panels in the layout, and the global layout listener
                // resizes them as well.
                view.setVisibility(View.INVISIBLE);
            }
        }

        // The left back button appears only on detail panels.
        updateActionBar(mode, parentView);
    }

    /*
     * ガイド用PercentLayoutをリスナ設定
     */
    private void layoutGuide(GuideMode aMode, View aGuideParentView) {
        Locale locale = Locale.getDefault();
        int layoutId = (Locale.JAPAN.equals(locale)) ? R.id.layout_japanese : R.id.layout_english;

        PercentRelativeLayout layout = ((PercentRelativeLayout)aGuideParentView.findViewById(layoutId));
        // A panel without the locale's sub-layout gets no click listeners at all.
        if (layout == null) {
            return;
        }

        if (aMode == GuideMode.TOP) {
            // The top panel returns here before the back-area step, so only detail panels get a
            // back handler.
            for (int i = 0; i < GUIDE_AREA_TOP.length; i++) {
                View view = layout.findViewById(GUIDE_AREA_TOP[i]);
                view.setOnClickListener(mModeChangedListener);
            }
            return;
        } else if (aMode == GuideMode.CONNECTION) {
            // The detail text is looked up in the whole panel, not in the language sub-layout, and
            // joins two strings with a space.
            TextView text = aGuideParentView.findViewById(R.id.guide_detail);
            text.setText(
                    getString(R.string.second_hand_c) + " " +
                    getString(R.string.needle_round_every_minutes));
        }

        View view = layout.findViewById(R.id.area_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is the fragment's onBackPressed. From a detail panel it goes back to
                    // the top; if it returns false, the activity handles the back press and plays
                    // the slide transition.
                    if (!onBackPressed()) {
                        mActivity.onBackPressed();
                        mActivity.overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
                    }
                }
            });
        }
    }

    /*
     * タッチリスナ（各ガイド画面の切り替え）
     */
    private final View.OnClickListener mModeChangedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each case returns at once; a view id that matches no case does nothing.
            switch (view.getId()) {
                case R.id.area_worldtime:
                    changeGuideMode(GuideMode.WORLD_TIME, getView());
                    return;
                case R.id.area_settimg_time:
                    // The time-setting area does not switch panel; it pushes a separate fragment
                    // with a slide animation.
                    SheGuidanceTimeCorrectionFragment fragment = new SheGuidanceTimeCorrectionFragment();
                    fragment.setAnimationType(CasioplusActivityBase.FragmentAnimationType.SLIDE);
                    moveToNext(fragment);
                    return;
                case R.id.area_daily_time_adjustment:
                    changeGuideMode(GuideMode.DAILY_TIME_ADJUSTMENT, getView());
                    return;
                case R.id.area_connection:
                    changeGuideMode(GuideMode.CONNECTION, getView());
                    return;
                case R.id.area_phone_finder:
                    changeGuideMode(GuideMode.PHONE_FINDER, getView());
                    return;
            }
        }
    };

    /*
     * イメージ画像がレイアウトされるタイミングで各レイアウトの表示も調整する。
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Null once the view is gone, so late layout callbacks are skipped.
            View view = getView();
            if (view != null) {
                Locale locale = Locale.getDefault();
                int layoutId = (Locale.JAPAN.equals(locale)) ? R.id.layout_japanese : R.id.layout_english;

                // Work runs only when this height differs from the last one stored.
                // setLayoutParams asks for another layout pass, which calls this listener again,
                // and the now unchanged height stops the loop.
                int heightContainer = view.getHeight();

                //レイアウト調整が必要な場合のみ

                if (mHeightContainer != heightContainer) {
                    Iterator<Map.Entry<GuideMode,Integer>> iterator = GUIDE_LAYOUT_MAP.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<GuideMode,Integer> entry = iterator.next();
                        View parent = view.findViewById(entry.getValue());

                        // The picked language sub-layout of each panel is resized, hidden panels
                        // included.
                        PercentRelativeLayout layout = ((PercentRelativeLayout)parent.findViewById(layoutId));
                        if (layout != null) {
                            View ref = parent.findViewById(R.id.image_guide);

                            // 表示サイズの調整
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                            // The sub-layout takes the guide image's laid-out height; for example,
                            // an image at 900 px makes the sub-layout 900 px, so its percentage
                            // positions are measured against the image.
                            params.height = ref.getHeight();
                            layout.setLayoutParams(params);
                        }
                    }
                    // Stored only after every panel has been adjusted.
                    mHeightContainer = heightContainer;
                }
            }
        }
    };

    /*
     * アクションバーの設定
     */
    private void updateActionBar(GuideMode aMode, View aParentView) {
        if (aMode == GuideMode.TOP) {
            hideActionBarLeftButton(aParentView);
        } else {
            showActionBarLeftButton(aParentView, "sheen_barbutton_back");
        }
        showActionBarText(aParentView, R.string.guide);

        showActionBarRightButton(aParentView, "sheen_barbutton_close");
    }
}
