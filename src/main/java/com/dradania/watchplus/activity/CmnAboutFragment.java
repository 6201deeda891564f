/*
 * Builds the about screen: it inflates the layout, sends taps on to follow-up screens and shows
 * the app version and the summer-time data version. One shared click listener dispatches on view
 * id, and most buttons push another FragmentBase screen through moveToNext. The reload icon starts
 * an asynchronous DST data check. Its callback hides the progress indicator, refreshes the version
 * text and reports the outcome in a CmnAlertDialogFragment. Five logo taps open a hidden menu
 * screen.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.gshockplus.airdata.FileUploader;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;

/**
 * 本アプリの「設定」-「アプリについて」に対応している画面です。
 */
public class CmnAboutFragment extends FragmentBase {
	/**
	 * Host activity captured in onAttach; it supplies the application object and the progress
	 * indicator, and serves as the uploader's context.
	 */
	private CasioplusActivityBase mActivity;
	/**
	 * Kept so updateSummerTimeVersion can refresh the text after the asynchronous check; it stays
	 * null until onCreateView runs.
	 */
	private View mRootView;
	private int mLogoClickCount = 0;

	@Override
	protected ScreenType getScreenType() {
		return ScreenType.ABOUT;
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

		final View v = inflater.inflate(R.layout.cmn_fragment_about, container, false);
		mRootView = v;

		View button;
		button = v.findViewById(R.id.button_user_licence_agreement);
		button.setOnClickListener(mOnClickListener);
		button = v.findViewById(R.id.button_privacy_notice);
		button.setOnClickListener(mOnClickListener);
		button = v.findViewById(R.id.button_change_privacy_notice);
		button.setOnClickListener(mOnClickListener);
		button = v.findViewById(R.id.button_licenses);
		button.setOnClickListener(mOnClickListener);
		button = v.findViewById(R.id.image_logo_casio);
		button.setOnClickListener(mOnClickListener);

		TextView versionText = (TextView) v.findViewById(R.id.text_version);
		versionText.setText("3.3.10(1106A)");

		updateSummerTimeVersion();

		showActionBarLeftButton(v, R.drawable.common_barbutton_back);
		showActionBarText(v, R.string.about);
		hideActionBarRightButton(v);

		// Because the count resets here, the five taps must fall within one view lifetime.
		mLogoClickCount = 0;
		return v;
	}

	private void updateSummerTimeVersion() {
		if (mRootView == null) {
			return;
		}

		String dstVersion = ((CasioplusApplication)mActivity.getApplication()).getDstVersion().getDisplayVersion();

		TextView versionText = (TextView) mRootView.findViewById(R.id.text_summer_time_version);
		// A null display version shows as empty text.
		versionText.setText(dstVersion != null ? dstVersion : "");

		View button = mRootView.findViewById(R.id.image_summer_time_reload);
		// The reload icon's listener is attached here rather than in onCreateView, so it is set
		// again on every refresh.
		button.setOnClickListener(mOnClickListener);
	}

	/**
	 * イベントリスナ
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_user_licence_agreement:
				startUserLicenceAgreementFragment();
				break;
			case R.id.button_privacy_notice:
				startPrivacyNoticeFragment();
				break;
			case R.id.button_change_privacy_notice:
				startChangePrivacyNoticeFragment();
				break;
			case R.id.button_licenses:
				startLicensesFragment();
				break;
			case R.id.image_logo_casio:
				mLogoClickCount++;
				// The test is equality, not at-least, so only the fifth tap opens the menu; taps
				// six onward do nothing until the view is recreated.
				if (mLogoClickCount == 5) {
					startCasioMenuFragment();
				}
				break;
			case R.id.image_summer_time_reload:
				checkDstDataUpdate();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 本アプリの利用許諾契約の画面に遷移する
	 */
	private void startUserLicenceAgreementFragment() {
		CmnWebViewFragment fragment = CmnWebViewFragment.newInstance(
				R.string.user_licence_agreement,
				CasioplusConstants.TERMS_OF_USE_URL,
				ScreenType.USER_LICENCE_AGREEMENT);
		moveToNext(fragment);
	}

	/**
	 * プライバシーノーティスの画面に遷移する
	 */
	private void startPrivacyNoticeFragment() {
		CmnWebViewFragment fragment = CmnWebViewFragment.newInstance(
				R.string.privacy_notice,
				CasioplusConstants.PRIVACY_NOTICE_URL,
				ScreenType.PRIVACY_NOTICE);
		moveToNext(fragment);
	}

	private void startChangePrivacyNoticeFragment() {
		moveToNext(new CmnChangePrivacyNoticeFragment());
	}

	/**
	 * オープンソースライセンスの画面に遷移する
	 */
	private void startLicensesFragment() {
		FragmentBase fragment = new CmnAboutLicensesFragment();
		moveToNext(fragment);
	}

	/**
	 * CASIOメニューの画面に遷移する
	 */
	private void startCasioMenuFragment() {
		moveToNext(new CmnCasioMenuFragment());
	}

	/**
	 * DSTデータの更新を確認する
	 */
	private void checkDstDataUpdate() {
		// The callback hides the progress indicator before any dialog, whatever the result.
		mActivity.showProgress(true);
		FileUploader.uploadAsync(mActivity, new FileUploader.IOnFileUploadedListener() {
			@Override
			public void onFileUploaded(FileUploader.Result result) {
				mActivity.showProgress(false);
				switch (result) {
				// Only a real update re-reads the version text; each outcome then shows its own
				// message.
				case SUCCESS_UPDATE:
					updateSummerTimeVersion();
					showAlertDialog(R.string.sheet5_197);
					break;
				case SUCCESS_NO_UPDATE:
					showAlertDialog(R.string.sheet5_198);
					break;
				case FAILED:
					showAlertDialog(R.string.sheet5_199);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Shows a one-button message dialog targeted at this fragment with no request code, so
	 * dismissing it sends no callback.
	 */
	private void showAlertDialog(int resId) {
		CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(this);
		builder.setMessage(resId);
		builder.show();
	}
}
