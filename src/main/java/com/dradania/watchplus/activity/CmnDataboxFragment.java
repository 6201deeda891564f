/*
 * Builds a screen with one tappable row for each of four watch models and hides every row whose
 * model is not among the paired watches stored in the application's database. onCreateView
 * inflates the layout and connects all four rows to one shared click listener. It also registers a
 * global layout listener that runs once, after row heights are known, and turns each label's
 * percentage bottom margin into pixel padding. A tap uses the host activity captured in onAttach
 * to open the log list screen for that row's device type, with a slide-down transition.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.edf.EdfLogListActivity;
import com.dradania.watchplus.application.CasioplusApplication;

import java.util.List;

/**
 * Lists the data boxes of the paired watches that support them.
 */
public class CmnDataboxFragment extends FragmentBase {

    /**
     * Kept in a field so the callback can unregister itself. It is set to null once it has run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private ViewGroup mContainer;
    /**
     * Set in onAttach. The cast throws ClassCastException if the host does not extend
     * CasioplusActivityBase.
     */
    private CasioplusActivityBase mActivity;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.DATABOX;
    }

    /**
     * Constructor.
     */
    public CmnDataboxFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setContainerWidth(container);
        // Kept so the layout callback can find the rows after this method has returned.
        mContainer = container;

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.cmn_fragment_databox, container, false);

        // add click listener for items
        view.findViewById(R.id.layout_data_eqb_500).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_data_eqb_501).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_data_eqb_800).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_data_eqb_900).setOnClickListener(mOnClickListener);

        // layout
        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        showActionBarText(view, R.string.eqb800_39);
        hideActionBarRightButton(view);

        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(Log.Tag.OTHER, "onGlobalLayout");
                // Unregistering first makes the padding pass run only once. Without it, every
                // later layout of the container would apply the padding again.
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                mGlobalLayoutListener = null;

                // Rows are looked up through the container rather than the inflated view. This
                // relies on the fragment's view having been added to the container by the time the
                // first layout runs.
                setPaddingTextViewInPercent(mContainer, R.id.layout_data_eqb_500, R.id.text_data_eqb_500);
                setPaddingTextViewInPercent(mContainer, R.id.layout_data_eqb_501, R.id.text_data_eqb_501);
                setPaddingTextViewInPercent(mContainer, R.id.layout_data_eqb_800, R.id.text_data_eqb_800);
                setPaddingTextViewInPercent(mContainer, R.id.layout_data_eqb_900, R.id.text_data_eqb_900);
            }
        };

        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Each check reads the whole paired-watch list again. Only the first two rows also hide a
        // divider here.
        if (!isEnableDataBox(GshockplusUtil.DeviceType.CASIO_EQB_500)) {
            view.findViewById(R.id.layout_data_eqb_500).setVisibility(View.GONE);
            view.findViewById(R.id.divider_eqb500).setVisibility(View.GONE);
        }
        if (!isEnableDataBox(GshockplusUtil.DeviceType.CASIO_EQB_501)) {
            view.findViewById(R.id.layout_data_eqb_501).setVisibility(View.GONE);
            view.findViewById(R.id.divider_eqb501).setVisibility(View.GONE);
        }
        if (!isEnableDataBox(GshockplusUtil.DeviceType.CASIO_EQB_800)) {
            view.findViewById(R.id.layout_data_eqb_800).setVisibility(View.GONE);
        }
        if (!isEnableDataBox(GshockplusUtil.DeviceType.CASIO_EQB_900)) {
            view.findViewById(R.id.layout_data_eqb_900).setVisibility(View.GONE);
        }

        return view;
    }

    /*
     * Is enable DataBox
     */
    private boolean isEnableDataBox(GshockplusUtil.DeviceType deviceType) {
        // An empty paired list makes this return false, so the row for that model is hidden.
        List<WatchInfo> infos = ((CasioplusApplication) getActivity().getApplication()).getDBHelper().getPairedWatchInfoList();
        for (WatchInfo info: infos) {
            // The stored device name is mapped to a type, and the first match ends the search.
            if (GshockplusUtil.DeviceType.getDeviceType(info.getDeviceName()) == deviceType) {
                return true;
            }
        }
        return false;
    }

    /*
     * Start EdfLogList
     */
    private void startEdfLogListActivity(GshockplusUtil.DeviceType deviceType) {
        Intent intent = new Intent(mActivity, EdfLogListActivity.class);
        // These extras go to the log list screen, so their keys must match the ones it reads.
        intent.putExtra("close_slide_down_animation", true);
        intent.putExtra("device_type", deviceType);
        mActivity.startActivityUnMultiple(intent);
        // Called right after starting the activity, so the new screen slides in from the top
        // instead of using the default transition.
        mActivity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    /*
     * OnClickListener
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A view id that matches none of the four rows falls to default and does nothing.
            switch (view.getId()) {
                case R.id.layout_data_eqb_500:
                    startEdfLogListActivity(GshockplusUtil.DeviceType.CASIO_EQB_500);
                    break;
                case R.id.layout_data_eqb_501:
                    startEdfLogListActivity(GshockplusUtil.DeviceType.CASIO_EQB_501);
                    break;
                case R.id.layout_data_eqb_800:
                    startEdfLogListActivity(GshockplusUtil.DeviceType.CASIO_EQB_800);
                    break;
                case R.id.layout_data_eqb_900:
                    startEdfLogListActivity(GshockplusUtil.DeviceType.CASIO_EQB_900);
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * set item padding
     */
    private void setPaddingTextViewInPercent(ViewGroup container, int layoutRelativeId, int textId) {
        // Padding is the row height times the label's bottomMarginPercent, cut down to an int. A
        // 200 px row with 0.1 gives 20 px, and a 110 px row with 0.15 gives 16 px. Top and left
        // padding are reset to 0 and right padding is kept. A row hidden with GONE has height 0,
        // so its label gets no bottom padding.
        PercentRelativeLayout layout = (PercentRelativeLayout) container.findViewById(layoutRelativeId);
        TextView textView = (TextView) container.findViewById(textId);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        // If the label's layout params are of any other type, its padding is left unchanged.
        if (params instanceof PercentLayoutHelper.PercentLayoutParams) {
            PercentLayoutHelper.PercentLayoutParams percentLayoutParams = (PercentLayoutHelper.PercentLayoutParams) params;
            int height = layout.getHeight();
            int padding = (int) (height * percentLayoutParams.getPercentLayoutInfo().bottomMarginPercent);
            textView.setPadding(0, 0, textView.getPaddingRight(), padding);
        }
    }
}
