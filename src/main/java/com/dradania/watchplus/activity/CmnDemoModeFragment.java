/*
 * Shows nine watch models, and tapping a row starts demo mode for that model. A global layout
 * listener runs once, after row heights are known, and converts each label's percentage bottom
 * margin into pixel padding. When the host is a MainActivity, a tap asks the GATT client service,
 * if one is available, to update time correction info for demo mode. It then deletes the user's
 * background and trimming images and passes the device type to MainActivity.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.she.SheFragmentBase;

/**
 * Every model row is offered here, whether or not a watch of that model is paired.
 */
public class CmnDemoModeFragment extends FragmentBase {

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private ViewGroup mContainer;
    /**
     * Set in onAttach. The cast throws ClassCastException if the host does not extend
     * CasioplusActivityBase.
     */
    private CasioplusActivityBase mActivity;

    /**
     * Stays null until the service connects or a tap fetches it from the host. While it is null,
     * the time correction request is skipped.
     */
    private GattClientService mGattClientService = null;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.DEMO_MODE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CasioplusActivityBase) activity;
    }

    @Override
    public void onActivityServiceConnected(GattClientService service) {
        mGattClientService = service;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so the one-shot layout callback can find the rows after this method has returned.
        mContainer = container;

        View v = inflater.inflate(R.layout.cmn_fragment_demo_mode, container, false);

        showActionBarLeftButton(v, R.drawable.common_barbutton_back);
        showActionBarText(v, R.string.demo_mode);
        hideActionBarRightButton(v);

        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(Log.Tag.OTHER, "onGlobalLayout");
                // Unregistering first keeps the padding from being applied again on every later
                // layout of the container.
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                mGlobalLayoutListener = null;

                // All nine rows are looked up through the container. This relies on the fragment's
                // view having been added to it by the first layout.
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_eqb_500, R.id.text_data_eqb_500);
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_eqb_510, R.id.text_data_eqb_510);
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_ecb_500, R.id.text_data_ecb_500);
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_eqb_600, R.id.text_data_eqb_600);
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_eqb_501, R.id.text_data_eqb_501);
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_eqb_700, R.id.text_data_eqb_700);
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_eqb_800, R.id.text_data_eqb_800);
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_eqb_900, R.id.text_data_eqb_900);
                setPaddingTextViewInPercent(mContainer, R.id.layout_demo_sheen, R.id.text_data_sheen);

            }
        };

        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Each row gets its own listener with its device type fixed inside it.
        v.findViewById(R.id.layout_demo_eqb_500).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemoMode(GshockplusUtil.DeviceType.CASIO_EQB_500);
            }
        });
        v.findViewById(R.id.layout_demo_eqb_510).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemoMode(GshockplusUtil.DeviceType.CASIO_EQB_510);
            }
        });
        v.findViewById(R.id.layout_demo_ecb_500).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemoMode(GshockplusUtil.DeviceType.CASIO_ECB_500);
            }
        });
        v.findViewById(R.id.layout_demo_eqb_600).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemoMode(GshockplusUtil.DeviceType.CASIO_EQB_600);
            }
        });
        v.findViewById(R.id.layout_demo_eqb_700).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemoMode(GshockplusUtil.DeviceType.CASIO_EQB_700);
            }
        });
        v.findViewById(R.id.layout_demo_eqb_501).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemoMode(GshockplusUtil.DeviceType.CASIO_EQB_501);
            }
        });
        v.findViewById(R.id.layout_demo_eqb_800).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemoMode(GshockplusUtil.DeviceType.CASIO_EQB_800);
            }
        });
        v.findViewById(R.id.layout_demo_eqb_900).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDemoMode(GshockplusUtil.DeviceType.CASIO_EQB_900);
            }
        });
        v.findViewById(R.id.layout_demo_sheen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last row starts demo mode as SHEEN_SHB_100, not as one of the EQB or ECB
                // models.
                startDemoMode(GshockplusUtil.DeviceType.SHEEN_SHB_100);
            }
        });

        return v;
    }

    private void setPaddingTextViewInPercent(ViewGroup container, int layoutRelativeId, int textId) {
        // Padding is the row height times the label's bottomMarginPercent, cut down to an int. A
        // 150 px row with 0.2 gives 30 px. Top and left padding become 0 and right padding is
        // kept. If the params are not percent params, nothing changes.
        PercentRelativeLayout layout = (PercentRelativeLayout) container.findViewById(layoutRelativeId);
        TextView textView = (TextView) container.findViewById(textId);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        if (params instanceof PercentLayoutHelper.PercentLayoutParams) {
            PercentLayoutHelper.PercentLayoutParams percentLayoutParams = (PercentLayoutHelper.PercentLayoutParams) params;
            int height = layout.getHeight();
            int padding = (int) (height * percentLayoutParams.getPercentLayoutInfo().bottomMarginPercent);
            textView.setPadding(0, 0, textView.getPaddingRight(), padding);
        }
    }

    /**
     * Runs on a row tap. The steps are the time correction request, then image deletion, then the
     * hand-off to MainActivity.
     */
    public void startDemoMode(GshockplusUtil.DeviceType deviceType) {
        Activity activity = getActivity();
        // With any other host the tap does nothing: no time request, no image deletion and no demo
        // start.
        if (activity instanceof MainActivity) {
            // Read again from the host at tap time, so a service the host obtained after the
            // fragment was attached can still be used.
            mGattClientService = mActivity.getGattClientService();
            if (mGattClientService != null) {
                mGattClientService.requestUpdateTimeCorrectInfoForDemoMode();
            }

            // clear the user's images before the demo mode starts
            SheFragmentBase.deleteUserBackgroundImageForDemoMode(activity);
            // Deletion happens even when no service was found and the time correction request was
            // skipped.
            SheFragmentBase.deleteUserTrimmingImageForDemoMode(activity);

            ((MainActivity)activity).startDemoMode(deviceType);
        }
    }
}
