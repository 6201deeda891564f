/*
 * Lets the user choose how the GATT client service reaches watches: auto connect or connecting
 * from a scan, one of four scan modes, an auto-update-connect switch, and a reset. A click writes
 * the choice to GshockplusPrefs, calls reloadScanConnector on the service, and then requestLayout
 * re-reads the prefs to set the check marks, so the prefs alone decide what is shown. Clicks are
 * ignored until requestLayout has stored a non-null service, which it tries when the view is
 * created and again when the service connects.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.R;

/**
 * Casio Menu / Bluetooth API Fragment
 */
public class CmnCasioMenuBluetoothApiFragment extends FragmentBase
{

	// 親Activity
	private CasioplusActivityBase mActivity;
	// AutoConnectSettingボタン
	private CheckedTextView mConnectAutoView;
	// Scanning_Connecting直接接続ボタン
	private CheckedTextView mConnectFromScanView;
	// 自動更新Connect用アプリスイッチ
	private Switch mAutoUpdateConnectApiSwitch;
	// GattClientServiceボタンクリック時の呼び出すクラス
	private GattClientService mGattClientService = null;

	// Scan Legacyモード表示用
	private CheckedTextView mScanLegacyView;
	// Scan Low Powerモード表示用
	private CheckedTextView mScanLowPowerView;
	// Scan Balancedモード表示用
	private CheckedTextView mScanBalancedView;
	// Scan Low Latencyモード表示用
	private CheckedTextView mScanLowLatencyView;


	/**
	 * クリック時のリスナ
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View aView)
		{
			// mGattClientService is assigned only in requestLayout, so until the service is bound
			// clicks do nothing.
			if (mGattClientService == null) {
				return;
			}

			switch(aView.getId())
			{
			case R.id.checkedtext_connect_auto: // Auto Connect
				GshockplusPrefs.setUseAutoConnect(mGattClientService, true);
				break;

			case R.id.checkedtext_connect_from_scan: // Direct Scanning
				GshockplusPrefs.setUseAutoConnect(mGattClientService, false);
				break;

			case R.id.checkedtext_scan_legacy: // Legacy Scan
				// -2 is the value stored for the legacy option and is the same literal
				// requestLayout compares against; the two must stay equal.
				GshockplusPrefs.setScanMode(mGattClientService, -2);
				break;

			case R.id.checkedtext_scan_low_power:
				GshockplusPrefs.setScanMode(mGattClientService, ScanSettings.SCAN_MODE_LOW_POWER);
				break;

			case R.id.checkedtext_scan_balanced:
				GshockplusPrefs.setScanMode(mGattClientService, ScanSettings.SCAN_MODE_BALANCED);
				break;

			case R.id.checkedtext_scan_low_latency:
				GshockplusPrefs.setScanMode(mGattClientService, ScanSettings.SCAN_MODE_LOW_LATENCY);
				break;

			case R.id.button_reset_settings:
				// After a reset, the code below redraws from whatever values the prefs now return.
				GshockplusPrefs.resetBluetoothApiSettings(mGattClientService);
				break;
			}

			// Every handled click ends here, so the service picks up the saved setting and the
			// check marks are redrawn from prefs.
			mGattClientService.reloadScanConnector();
			requestLayout();
		}
	};

	/**
	 * 自動更新Connect用アプリスイッチのチェック時のリスナ定義
	 */
	private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked)
		{
			if (aButtonView.getId() == R.id.switch_auto_update_connect_api) {
				// The switch's value goes to prefs through the activity rather than the service,
				// so this works even before the service is bound.
				GshockplusPrefs.setEnableAutoUpdateConnectMode(mActivity, aIsChecked);
			}
		}
	};


	@Override
	protected ScreenType getScreenType()
	{
		return ScreenType.BLUETOOTH_API;
	}

	@Override
	public void onAttach(Activity aActivity)
	{
		super.onAttach(aActivity);
		mActivity = (CasioplusActivityBase) aActivity;
	}


	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState)
	{
		setContainerWidth(aContainer);
		final View theView = aInflater.inflate(R.layout.cmn_fragment_casio_menu_bluetooth_api,
				aContainer, false);

		mConnectAutoView = (CheckedTextView) theView.findViewById(R.id.checkedtext_connect_auto);
		mConnectFromScanView = (CheckedTextView) theView.findViewById(R.id.checkedtext_connect_from_scan);
		mScanLegacyView = (CheckedTextView) theView.findViewById(R.id.checkedtext_scan_legacy);
		mScanLowPowerView = (CheckedTextView) theView.findViewById(R.id.checkedtext_scan_low_power);
		mScanBalancedView = (CheckedTextView) theView.findViewById(R.id.checkedtext_scan_balanced);
		mScanLowLatencyView = (CheckedTextView) theView.findViewById(R.id.checkedtext_scan_low_latency);

		// The ScanSettings modes need API 21, so below Lollipop all four scan options are disabled
		// while the connect options stay active.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mScanLegacyView.setEnabled(false);
			mScanLowPowerView.setEnabled(false);
			mScanBalancedView.setEnabled(false);
			mScanLowLatencyView.setEnabled(false);
		}

		mConnectAutoView.setOnClickListener(mOnClickListener);
		mConnectFromScanView.setOnClickListener(mOnClickListener);
		mScanLegacyView.setOnClickListener(mOnClickListener);
		mScanLowPowerView.setOnClickListener(mOnClickListener);
		mScanBalancedView.setOnClickListener(mOnClickListener);
		mScanLowLatencyView.setOnClickListener(mOnClickListener);

		mAutoUpdateConnectApiSwitch = (Switch) theView.findViewById(R.id.switch_auto_update_connect_api);
		// The initial state is set before the listener is attached, so loading it does not write
		// the pref back.
		mAutoUpdateConnectApiSwitch.setChecked(
				GshockplusPrefs.isEnableAutoUpdateConnectMode(mActivity));
		mAutoUpdateConnectApiSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);

		theView.findViewById(R.id.button_reset_settings).setOnClickListener(mOnClickListener);


		// レイアウトを更新
		requestLayout();

		showActionBarLeftButton(theView, R.drawable.common_barbutton_back);
		showActionBarText(theView, "Bluetooth API");
		hideActionBarRightButton(theView);

		return theView;
	}

	@Override
	public void onActivityServiceConnected(GattClientService aService)
	{
		super.onActivityServiceConnected(aService);
		// The service may bind after onCreateView; this call fills in the check marks and stores
		// the service so clicks start working.
		requestLayout();
	}

	/**
	 * View内のレイアウトを更新する
	 */
	private void requestLayout()
	{
		// The service is fetched again on each call, so if the activity no longer has one the
		// field becomes null and clicks stop.
		mGattClientService = mActivity.getGattClientService();
		if (mGattClientService == null) {
			return;
		}

		final boolean isUseAutoConnect = GshockplusPrefs.isUseAutoConnect(mGattClientService);
		mConnectAutoView.setChecked(isUseAutoConnect);
		// The two connect options are exclusive; exactly one of them is checked.
		mConnectFromScanView.setChecked(!isUseAutoConnect);

		final int scanMode = GshockplusPrefs.getScanMode(mGattClientService);
		// A stored scan mode that matches none of the four values leaves all four options
		// unchecked.
		mScanLegacyView.setChecked(scanMode == -2);
		mScanLowPowerView.setChecked(scanMode == ScanSettings.SCAN_MODE_LOW_POWER);
		mScanBalancedView.setChecked(scanMode == ScanSettings.SCAN_MODE_BALANCED);
		mScanLowLatencyView.setChecked(scanMode == ScanSettings.SCAN_MODE_LOW_LATENCY);

		// 自動更新Connect用アプリスイッチのリスナを付けかえる
		mAutoUpdateConnectApiSwitch.setOnCheckedChangeListener(null);
		// The listener is detached around this setChecked so the programmatic update does not fire
		// onCheckedChanged and rewrite the pref.
		mAutoUpdateConnectApiSwitch.setChecked(
				GshockplusPrefs.isEnableAutoUpdateConnectMode(mActivity));
		mAutoUpdateConnectApiSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}
}
