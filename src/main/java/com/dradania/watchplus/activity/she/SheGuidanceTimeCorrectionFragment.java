/*
 * Shows one guide page on time correction, pushed from SheGuidanceFragment, using the Japanese or
 * English sub-layout picked from the default locale. Both button areas in that sub-layout act as
 * back, and the close button pops the whole guide off the back stack, or finishes the activity
 * when the guide entry is not there. A global layout listener sets the sub-layout's height to the
 * guide image's height each time the root height changes.
 */
package com.dradania.watchplus.activity.she;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;
import com.dradania.watchplus.view.SheColorSet;

import java.util.Locale;

/**
 * Sheenガイド表示用の 時刻補正フラグメント
 */
public class SheGuidanceTimeCorrectionFragment extends SheFragmentBase {

    private int mHeightContainer = 0;

    /**
     * Button areas inside the language sub-layout; each one goes back when tapped.
     */
    private static final int[] LAYOUT_BUTTON_ID = new int[] {
            R.id.area_button1,
            R.id.area_button2,
    };

    /**
     * Kept in order to call finish and overridePendingTransition; the cast throws if the host is
     * not of that class.
     */
    private CasioplusActivityBase mActivity = null;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.NO_DATA;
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
        View layout = inflater.inflate(R.layout.she_fragment_guidance_time_correction, container, false);

        showActionBarLeftButton(layout, "sheen_barbutton_back");
        showActionBarText(layout, R.string.guide);
        showActionBarRightButton(layout, "sheen_barbutton_close");

        /*
         * [ボタン][日時指定][ボタン]用のレイアウト
         */
        Locale locale = Locale.getDefault();
        int layoutId = (Locale.JAPAN.equals(locale)) ? R.id.layout_japanese : R.id.layout_english;
        {
            // There is no null check here, so the inflated layout must contain the sub-layout for
            // the picked id.
            PercentRelativeLayout timeInput = (PercentRelativeLayout)layout.findViewById(layoutId);
            timeInput.setVisibility(View.VISIBLE);

            for (int i = 0; i < LAYOUT_BUTTON_ID.length; i++) {
                View view = timeInput.findViewById(LAYOUT_BUTTON_ID[i]);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns to the previous back-stack entry, normally the guide menu.
                        getActivity().onBackPressed();
                    }
                });
            }
        }

        // A value of 0 forces a resize on the first layout pass with a nonzero height.
        mHeightContainer = 0;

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
        // Switches this fragment to the MODAL animation type before popping, replacing the SLIDE
        // type it was given when pushed.
        setAnimationType(CasioplusActivityBase.FragmentAnimationType.MODAL);
        // 1: POP_BACK_STACK_INCLUSIVE
        if (!getFragmentManager().popBackStackImmediate(SheGuidanceFragment.FRAGMENT_NAME, 1)) {
            // Reached only when no entry with the guide's name was found to pop.
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
    }

    /*
     * イメージ画像がレイアウトされるタイミングで各レイアウトの表示も調整する。
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View view = getView();
            if (view != null) {
                Locale locale = Locale.getDefault();

                // The adjustment below runs only when this height differs from the last one
                // stored, which ends the loop that setLayoutParams would otherwise start.
                int heightContainer = view.getHeight();

                //レイアウト調整が必要な場合のみ

                if (mHeightContainer != heightContainer) {
                    // 各レイアウトのViewTreeを特定
                    int layoutId = (Locale.JAPAN.equals(locale)) ? R.id.layout_japanese : R.id.layout_english;

                    PercentRelativeLayout parent = (PercentRelativeLayout)view.findViewById(layoutId);

                    // 各レイアウト単位でもLayoutを待機
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    parent.getViewTreeObserver().addOnGlobalLayoutListener(this);

                    View ref = view.findViewById(R.id.image_guide);

                    // 表示サイズの調整
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)parent.getLayoutParams();
                    // The sub-layout takes the guide image's laid-out height, so its percentage
                    // positions are measured against the image.
                    params.height = ref.getHeight();
                    parent.setLayoutParams(params);

                    // Stored after the resize so that the same height does not trigger the work
                    // again.
                    mHeightContainer = heightContainer;
                }
            }
        }
    };
}
