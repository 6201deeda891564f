/*
 * Shows the licenses screen with a back button and title in the action bar; each of its two
 * buttons opens a CmnLicenseFragment built from its own action string.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.watchplus.R;

/**
 * 本アプリの「設定」-「アプリについて」-「ライセンス」に対応している画面です。
 */
public class CmnAboutLicensesFragment extends FragmentBase {
	private CasioplusActivityBase mActivity;
	private View mRootView;

	@Override
	protected ScreenType getScreenType() {
		return ScreenType.LICENSES;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a CasioplusActivityBase fails here with ClassCastException.
		mActivity = (CasioplusActivityBase) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContainerWidth(container);

		final View v = inflater.inflate(R.layout.cmn_fragment_about_licenses,
				container, false);
		mRootView = v;

		View button;
		button = v.findViewById(R.id.button_show_apache_license);
		button.setOnClickListener(mOnClickListener);
		button = v.findViewById(R.id.button_show_json_license);
		button.setOnClickListener(mOnClickListener);

		showActionBarLeftButton(v, R.drawable.common_barbutton_back);
		showActionBarText(v, R.string.licenses);
		hideActionBarRightButton(v);

		return v;
	}

	/**
	 * イベントリスナ
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on view id; any other id is ignored.
			switch (v.getId()) {
			case R.id.button_show_apache_license:
				startApacheLicenseFragment();
				break;
			case R.id.button_show_json_license:
				startJsonLicenseFragment();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Apacheライセンスの画面に遷移する
	 */
	protected void startApacheLicenseFragment() {
		// The action string is the only difference between this screen and the JSON license
		// screen.
		FragmentBase fragment = CmnLicenseFragment.newInstance(
				"com.dradania.gshockplus.activity.action.SHOW_APACHE");
		moveToNext(fragment);
	}

	/**
	 * JsonJavaライセンスの画面に遷移する
	 */
	protected void startJsonLicenseFragment() {
		FragmentBase fragment = CmnLicenseFragment.newInstance(
				"com.dradania.gshockplus.activity.action.SHOW_JSON");
		moveToNext(fragment);
	}
}
