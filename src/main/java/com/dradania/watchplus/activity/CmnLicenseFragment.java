package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

/**
 * Shows the text of a license.
 * Use the {@link CmnLicenseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CmnLicenseFragment extends FragmentBase {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    /**
     * Passed to newInstance as param1 to choose which license to show.
     */
    public static final String ACTION_SHOW_APACHE = "com.dradania.gshockplus.activity.action.SHOW_APACHE";
    public static final String ACTION_SHOW_JSON = "com.dradania.gshockplus.activity.action.SHOW_JSON";

    private String mParam1;

    /**
     * Stays NO_DATA until onCreateView recognises the action, and also for unknown actions.
     */
    private ScreenType mScreenType = ScreenType.NO_DATA;

    @Override
    protected ScreenType getScreenType() {
        return mScreenType;
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment CmnLicenseFragment.
     */
    public static CmnLicenseFragment newInstance(String param1) {
        CmnLicenseFragment fragment = new CmnLicenseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructor
     */
    public CmnLicenseFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mParam1 stays null, so onCreateView takes the go-back branch.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setContainerWidth(container);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cmn_fragment_license, container, false);

        // layout
        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        hideActionBarRightButton(view);

        // The constant is on the left of equals, so a null mParam1 just matches neither action.
        if (ACTION_SHOW_APACHE.equals(mParam1)) {
            showActionBarText(view, R.string.apache_license);
            mScreenType = ScreenType.LICENSE_APACHE;
            // Path is relative to the app's assets folder.
            setLicenseText(view, "Texts/APACHE_LICENSE-2.0.txt");
        } else if (ACTION_SHOW_JSON.equals(mParam1)) {
            showActionBarText(view, R.string.json_license);
            mScreenType = ScreenType.LICENSE_JSON;
            setLicenseText(view, "Texts/JSON_LICENSE.txt");
        } else {
            // unknown action: go back
            onBackPressed();
        }

        return view;
    }

    /**
     * Set text for text view
     */
    private void setLicenseText(View view, String path) {
        // The file is read every time the view is created.
        TextView textView = (TextView) view.findViewById(R.id.text_license);
        textView.setText(GshockplusUtil.getAssetsText(getActivity(), path));
    }


}
