/*
 * Shows a confirmation screen whose OK button, once the watch is disconnected, writes privacy
 * settings with mMandatory turned off through the GATT client service and restarts the main
 * activity when the write succeeds. onCreateView wires the OK button to onClickOkButton. A
 * still-connected watch or a failed write opens an error dialog tagged with
 * REQUEST_CODE_ERROR_DIALOG, and onDismissDialog uses that code to go back a screen when the
 * dialog closes. The progress indicator stays up from the start of the write until its callback
 * arrives.
 */
package com.dradania.watchplus.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.IOnResultCallback;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

/**
 * サービスよりアラートが発行された時にサービスを停止するFragment
 */
public class CmnAlertStopServiceFragment extends FragmentBase
{

	/**
	 * Shared by showErrorMessage and onDismissDialog so that the closing of this error dialog can
	 * be told apart from other dialogs.
	 */
	private static final int REQUEST_CODE_ERROR_DIALOG = 1;  // エラーダイアログのRequestCode

	@Override
	protected ScreenType getScreenType()
	{
		return ScreenType.CHECK;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(Log.Tag.OTHER, "CmnAlertStopServiceFragment#onCreateView() aContainer=" + container);
		setContainerWidth(container);
		final View view = inflater.inflate(R.layout.cmn_fragment_alert_stop_service, container, false);

		// OKボタンへリスナを設定する
		view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				onClickOkButton();
			}
		});

		showActionBarLeftButton(view, R.drawable.common_barbutton_back);
		showActionBarText(view, R.string.check);
		hideActionBarRightButton(view);

		return view;
	}

	/**
	 * OKボタンをクリックした時の処理
	 */
	private void onClickOkButton()
	{
		final MainActivity activity = (MainActivity) getActivity();
		final GattClientService service = activity.getGattClientService();
		// With no bound service nothing can be written, so the tap is dropped without any dialog.
		if (service == null) {
			return;
		}

		// Any state other than DISCONNECTED, including a connection in progress, blocks the write
		// and shows an error instead.
		if (service.getConnectionState() != GattClientService.ConnectionState.DISCONNECTED) {
			showErrorMessage(R.string.please_disconnect_from_the_watch_and_try_again);
			return;
		}

		activity.showProgress(true);

		// 全てのサービスを利用可能に変更
		PrivacySettings.Settings settings = new PrivacySettings.Settings();
		// Only mMandatory is set here; every other field keeps the value a new Settings object
		// starts with.
		settings.mMandatory = false;

		PrivacySettings.setSettings(service, settings, new IOnResultCallback()
		{
			@Override
			public void onResult(boolean aResult)
			{
				// The progress indicator is hidden before branching, so it comes down whether the
				// write succeeded or failed.
				activity.showProgress(false);
				if (aResult) {
					// 再起動
					activity.restartMainActivity();
				}
				else {
					// エラーメッセージ
					showErrorMessage(R.string.check_the_network_environment_and_try_again);
				}
			}
		});
	}

	/**
	 * エラーメッセージダイアログを表示する
	 *
	 * @param aMessageId
	 *            表示するメッセージ文字列ID
	 */
	private void showErrorMessage(int aMessageId)
	{
		final CmnAlertDialogFragment.Builder builder = new CmnAlertDialogFragment.Builder(this);
		builder.setTitle(R.string.initialization_failed);
		builder.setMessage(aMessageId);
		builder.show(REQUEST_CODE_ERROR_DIALOG);
	}

	@Override
	public void onDismissDialog(int aRequestCode, boolean aIsPositive)
	{
		switch (aRequestCode) {
		// Only the error dialog's code leads anywhere; any other request code is ignored.
		case REQUEST_CODE_ERROR_DIALOG:
			// getActivity() can return null if the fragment is detached by the time the dialog
			// closes, hence the null check before going back.
			final MainActivity mainActivity = (MainActivity) getActivity();
			if (mainActivity != null) {
				mainActivity.onBackPressed();
			}

		}
	}
}
