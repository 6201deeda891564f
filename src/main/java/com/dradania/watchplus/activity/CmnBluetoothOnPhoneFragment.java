/*
 * Shows the screen used while the phone's Bluetooth is off: it displays a dialog that does not dim
 * the screen and offers the system Bluetooth settings, and it returns to the previous screen once
 * Bluetooth comes on or the dialog is closed. While the fragment is started, a listener registered
 * with the GATT client service calls onBackPressed when the adapter reports STATE_ON. The
 * mIsRegisterListener flag keeps that registration to one, and onActivityServiceConnected retries
 * it when the service binds late. The dialog is created in onResume and dismissed in onPause; its
 * onDismiss finds this fragment in the container and calls onDismissBluetoothOnPhoneDialog, which
 * only goes back while the fragment is resumed.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.IOnConnectionStateChangeListener;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

/**
 * Bluetooth OFF 時の端末画面
 */
public class CmnBluetoothOnPhoneFragment extends FragmentBase
{
	// 親Activity
	private CasioplusActivityBase mActivity;
	// Dialog
	private DialogFragment mDialog;
	// Bluetoothの状態変更を受け取るか
	private boolean mIsRegisterListener = false;

	/**
	 * Only onBluetoothStateChange acts; connection and advertise events are ignored on this
	 * screen.
	 */
	private final IOnConnectionStateChangeListener mOnConnectionStateChangeListener = new IOnConnectionStateChangeListener()
	{
		@Override
		public void onBluetoothStateChange(int aBlueToothState)
		{
			// Intermediate states such as STATE_TURNING_ON leave the screen in place; only the
			// final ON state navigates back.
			if(aBlueToothState == BluetoothAdapter.STATE_ON){
				mActivity.onBackPressed();
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothDevice aDevice, int aStatus,
				GattClientService.ConnectionState aConnectionState, int aConnectionStateChangedReason)
		{
		}

		@Override
		public void onChangedAdvertiseState(WatchInfo aWatchInfo)
		{
		}
	};

	@Override
	protected ScreenType getScreenType()
	{
		return ScreenType.BT_OFF;
	}

	@Override
	public void onAttach(Activity aActivity)
	{
		super.onAttach(aActivity);
		// The host must be a CasioplusActivityBase, or this cast throws; the reference is used for
		// service access and back navigation.
		mActivity = (CasioplusActivityBase) aActivity;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState)
	{
		setContainerWidth(aContainer);
		// No layout of its own is inflated; the visible content comes from the dialog shown in
		// onResume.
		return super.onCreateView(aInflater, aContainer, aSavedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Bluetoothが有効の場合前の画面に戻る
		if (GattClientService.isBluetoothEnabled(mActivity)) {
			getFragmentManager().popBackStack();
		}
		else {
			setOnConnectionStateChangeListener();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Unregistering on stop keeps a Bluetooth change from pressing back while the screen is
		// hidden; the repeat call in onDestroyView does nothing because the flag is already false.
		removeOnConnectionStateChangeListener();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A new dialog is made on each resume and dismissed in onPause, so this fragment has at
		// most one dialog showing.
		mDialog = new BluetoothOnPhoneDialogFragment();
		mDialog.show(getFragmentManager(), BluetoothOnPhoneDialogFragment.TAG);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mDialog.dismiss();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		removeOnConnectionStateChangeListener();
	}

	@Override
	public void onActivityServiceConnected(GattClientService service)
	{
		// Covers the case where onStart ran before the service was bound and
		// setOnConnectionStateChangeListener returned early.
		setOnConnectionStateChangeListener();
	}

	/**
	 * Bluetooth On/Offの動作を受け取るようにする
	 */
	private void setOnConnectionStateChangeListener()
	{
		// Calls from onStart and onActivityServiceConnected can both arrive; the flag keeps the
		// listener from being added twice.
		if (mIsRegisterListener) {
			return;
		}
		GattClientService gattClientService = mActivity.getGattClientService();
		// The flag stays false here, so a later call can retry once the service is available.
		if (gattClientService == null) {
			return;
		}
		gattClientService.addOnConnectionStateChangeListener(mOnConnectionStateChangeListener);
		mIsRegisterListener = true;
	}

	/**
	 * Bluetooth On/Offの動作を受け取らないようにする
	 */
	private void removeOnConnectionStateChangeListener()
	{
		// Nothing was registered, so there is nothing to remove.
		if (!mIsRegisterListener) {
			return;
		}
		GattClientService gattClientService = mActivity.getGattClientService();
		if (gattClientService == null) {
			return;
		}
		gattClientService.removeOnConnectionStateChangeListener(
				mOnConnectionStateChangeListener);
		mIsRegisterListener = false;
	}

	/**
	 * Bluetooth Off/請求画面を非表示にした
	 */
	private void onDismissBluetoothOnPhoneDialog()
	{
		// Dismissals that happen while the fragment is not resumed, such as the one issued from
		// onPause, do not navigate back.
		if (isResumed()) {
			mActivity.onBackPressed();
		}
	}

	/**
	 * Bluetooth OFFからONとさせるDialogFragment
	 */
	public static class BluetoothOnPhoneDialogFragment extends DialogFragment
	{
		public static final String TAG = BluetoothOnPhoneDialogFragment.class.getSimpleName();

		@Override
		public Dialog onCreateDialog(Bundle aSavedInstanceState)
		{
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog_theme);

			// Use the dialog layout for convenient dialog construction
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent because the AlertDialog hosts the view through setView.
			View dialogView = inflater.inflate(R.layout.dialog_bluetooth_on_phone, null);
			//閉じるボタンのリスナ設定
			View closeButton = dialogView.findViewById(R.id.button_close);
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closing only dismisses; onDismiss then decides whether to leave the
					// Bluetooth-off screen.
					dismiss();
				}
			});
			//BluetoothSettingの呼び出しボタンのリスナ設定
			Button bluetoothSettingButton = (Button)dialogView.findViewById(R.id.button_setting_bluetooth);
			bluetoothSettingButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the system Bluetooth settings so the user can turn Bluetooth on; the
					// listener then handles returning.
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					((CasioplusActivityBase)getActivity()).startActivityUnMultiple(intent);
				}
			});

			builder.setView(dialogView);

			// Create the AlertDialog object and return it
			AlertDialog dialog = builder.create();
			// A transparent window background lets the inflated layout supply the dialog's look,
			// and the flags call clears dimming behind it.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			//ダイアログの背景を暗くしないようにする
			dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			return dialog;
		}

		/* (非 Javadoc)
		 * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
		 */
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			super.onDismiss(dialog);
			Log.d(Log.Tag.USER, "BluetoothOnPhoneDialogFragment#onDismiss()");
			FragmentManager fragmentManager = getFragmentManager();
			// With no fragment manager there is no container to inspect, so nothing more is done.
			if (fragmentManager == null) return;
			// Only when the Bluetooth-off screen is the one in R.id.fragment_container is it told
			// about the dismissal; if another screen is current, closing the dialog does nothing
			// more.
			Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);
			// 表示画面がBluetooth Off画面の場合は、前の画面に戻る
			if (currentFragment instanceof CmnBluetoothOnPhoneFragment) {
				CmnBluetoothOnPhoneFragment fragment = (CmnBluetoothOnPhoneFragment) currentFragment;
				fragment.onDismissBluetoothOnPhoneDialog();
			}
		}
	}

}
