/*
 * Shows and edits the incoming-mail alert settings. These are a master switch, contact filtering,
 * the check interval, the watch's alert type for mail, and a list of mail accounts with optional
 * SMS and carrier-mail rows. When BLE setting bytes arrive as an intent extra, the alert-type
 * choices are shown, and a chosen type is written to the watch through the Watch Features service;
 * on success the new bytes go back as the activity result. Once the GATT client service connects,
 * the activity listens for mail server state changes to drive the title bar reload or progress
 * icon. It also tells the account adapter which extra rows exist before the rows are rebuilt.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dradania.gshockplus.application.MailAccountInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService;
import com.dradania.gshockplus.ble.client.RemoteCasioWatchFeaturesService.RemoteWatchFeatureServiceListenerBase;
import com.dradania.gshockplus.docomo.DocomoMailServer;
import com.dradania.gshockplus.email.MailServer;
import com.dradania.gshockplus.email.MailServer.IOnStateChangedListener;
import com.dradania.gshockplus.email.MailServer.State;
import com.dradania.gshockplus.kddi.AuMailServer;
import com.dradania.gshockplus.softbank.SoftBankMailServer;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.application.CasioplusApplication;
import com.dradania.watchplus.view.AlertDialogFragment;

import java.util.Arrays;
import java.util.List;

public class MailActivity extends CasioplusActivityBase implements AlertDialogFragment.ICallback {
	/**
	 * Intent extra key for the watch's BLE setting bytes, read in onCreate and also put into the
	 * result intent by setResult(byte[]).
	 */
	public static final String EXTRA_BLE_VALUE = "extra_ble_value";
	protected static final int REQUEST_CODE_ACCOUNT = 2;
	/**
	 * Milliseconds (20 seconds) requestWriteWFSforBLE waits for the write callback before it
	 * reports error status 6.
	 */
	private static final int REQUEST_TIMEOUT = 20000;
	private static final int REQUEST_CODE_INTERVAL = 1;

	/**
	 * Dialog number passed to showDialog for the docomo mail confirmation and matched in
	 * onClickPositiveButton.
	 */
	private static final int DIALOG_NUMBER_DOCOMO_MAIL = 1;
	private static final int DEFAULT_DIALOG_NO = 0;

	/**
	 * Current BLE setting bytes, or null when the activity was started without the extra; replaced
	 * only after the watch confirms a write.
	 */
	private byte[] mBLEValue;
	/**
	 * Non-null only while the service is connected; a null value makes updateRenewButtonOnTitlebar
	 * remove the icon.
	 */
	private MailServer mMailServer = null;
	private AccountListAdapter mAccountListAdapter;

	/**
	 * Kind of carrier mail row the adapter shows; onServiceConnected picks at most one, checking
	 * docomo, then au, then SoftBank.
	 */
	private enum CarrierMail {
		DOCOMO, AU, SOFTBANK
	};

	public MailActivity() {
		super(ScreenType.MAIL);
	}

	/**
	 * サブクラス用
	 * 
	 * @param screenType
	 *            画面種類
	 */
	public MailActivity(final ScreenType screenType) {
		super(screenType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBLEValue = getIntent().getByteArrayExtra(EXTRA_BLE_VALUE);

		setContentView(R.layout.activity_mail);

		// Without BLE bytes there is no alert type to show, so the whole notify option section is
		// hidden; otherwise the check marks are set from the bytes.
		if (mBLEValue == null) {
			View layout = findViewById(R.id.layout_notify_option);
			if (layout != null) {
				layout.setVisibility(View.GONE);
			}

		} else {
			updateBleSettingLayout();
		}

		Switch mailSwitch = (Switch) findViewById(R.id.switch_mail_setting);
		if (mailSwitch != null) {
			boolean isEnabled = GshockplusPrefs.isEnabledIncomingMailAlertNotification(this);
			mailSwitch.setChecked(isEnabled);
			mailSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
			// The option section is visible only while incoming mail alerts are enabled; the
			// toggle handler applies the same rule.
			findViewById(R.id.layout_option).setVisibility(isEnabled ? View.VISIBLE : View.GONE);

			CheckedTextView checkText = (CheckedTextView) findViewById(R.id.checkedtext_tone_and_vibration);
			checkText.setText(getString(R.string.tone) + "+" + getString(R.string.vibration));
		}

		Switch filterSwitch = (Switch) findViewById(R.id.switch_filtering_contacts);
		filterSwitch.setChecked(GshockplusPrefs.isEnabledMailFilteringContacts(this));
		filterSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);

		View max = findViewById(R.id.layout_interval);
		if (max != null) {
			max.setOnClickListener(mOnClickListener);
			setIntervalText();
		}

		LinearLayout accounts = (LinearLayout) findViewById(R.id.layout_accounts);
		// The adapter loads accounts from the database when it is built; before the service
		// connects there are no SMS or carrier rows, so only the accounts and the add row appear.
		mAccountListAdapter = new AccountListAdapter(accounts);
		mAccountListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onServiceConnected(GattClientService service) {
		if (findViewById(R.id.layout_notify_option) != null) {

			// The alert-type items get their listeners only here, because a click writes to the
			// watch through the connected service.
			findViewById(R.id.checkedtext_display_only).setOnClickListener(mOnClickNotifySettingListener);
			findViewById(R.id.checkedtext_vibration).setOnClickListener(mOnClickNotifySettingListener);
			findViewById(R.id.checkedtext_tone).setOnClickListener(mOnClickNotifySettingListener);
			findViewById(R.id.checkedtext_tone_and_vibration).setOnClickListener(mOnClickNotifySettingListener);
		}

		// The listener is registered before the icon update, so later state changes keep the title
		// bar in step.
		mMailServer = service.getMailServer();
		if (mMailServer != null) {
			mMailServer.addListener(mOnStateChangedListener);
		}
		updateRenewButtonOnTitlebar();
		// The SMS row goes at position 0 when an SMS server exists, and the carrier row directly
		// after it; both setters keep that relation in either call order.
		mAccountListAdapter.setEnabledSms(service.getSmsServer() != null);
		DocomoMailServer docomoServer = service.getDocomoMailServer();
		AuMailServer auSeerver = service.getAuMailServer();
		SoftBankMailServer softBankMailServer = service.getSoftBankMailServer();
		if (docomoServer != null && docomoServer.isEnabled())
			mAccountListAdapter.setSupportedCarrierMail(CarrierMail.DOCOMO);
		else if (auSeerver != null && auSeerver.isEnabled())
			mAccountListAdapter.setSupportedCarrierMail(CarrierMail.AU);
		else if (softBankMailServer != null && softBankMailServer.isEnabled())
			mAccountListAdapter.setSupportedCarrierMail(CarrierMail.SOFTBANK);
		// Rebuilds the rows so the newly known SMS and carrier rows appear.
		mAccountListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onServiceDisconnected(GattClientService service) {
		if (mMailServer != null) {
			// Unregistering stops the mail server calling back into this activity after
			// disconnect.
			mMailServer.removeListener(mOnStateChangedListener);
			mMailServer = null;
		}
	}

	@Override
	protected void onClickedActionBarMenuIcon() {
		// Asks GattClientService to check mail now; progress is reported back through
		// onStateChanged.
		this.startService(new Intent("com.dradania.gshockplus.intent.action.REQUEST_MANUAL_MAIL_CHECK", null, this,
				GattClientService.class));
	}

	private void setIntervalText() {
		TextView intervalTextView = (TextView) findViewById(R.id.text_interval_value);
		// Uses the "mail_interval" preference key, the same key handed to IntervalActivity in
		// startMailIntervalActivity.
		String intToStrValue = IntervalActivity.getIntervalStr(this, GshockplusPrefs.getInterval(this,
				"mail_interval"));
		intervalTextView.setText(intToStrValue);

	}

	private void updateBleSettingLayout() {
		int tgtId = -1;

		// Alert codes map 0 to display only, 1 to tone, 2 to vibration and 3 to tone plus
		// vibration. Any other code leaves tgtId at -1, so no item ends up checked.
		int bleAlert = RemoteCasioWatchFeaturesService.getBLEAlertForMail(mBLEValue);
		switch (bleAlert) {
		case 0:
			tgtId = R.id.checkedtext_display_only;
			break;

		case 1:
			tgtId = R.id.checkedtext_tone;
			break;

		case 2:
			tgtId = R.id.checkedtext_vibration;
			break;

		case 3:
			tgtId = R.id.checkedtext_tone_and_vibration;
			break;
		}

		final int[] resIds = { R.id.checkedtext_display_only, R.id.checkedtext_vibration, R.id.checkedtext_tone,
				R.id.checkedtext_tone_and_vibration };
		// Checks the matching item and unchecks the other three, so at most one is checked.
		for (int id : resIds) {
			CheckedTextView checkedItem = (CheckedTextView) findViewById(id);
			checkedItem.setChecked((id == tgtId));
		}
	}

	private void updateRenewButtonOnTitlebar() {
		Switch imailSwitch = (Switch) findViewById(R.id.switch_mail_setting);
		// The icon is shown only when the master switch is on, a database account is enabled and
		// the server is connected. SMS and carrier rows do not count as enabled accounts.
		if ((imailSwitch != null && !imailSwitch.isChecked()) || !mAccountListAdapter.hasEnabledAccount()
				|| mMailServer == null) {
			removeActonBarMenuIcon();
			return;
		}

		MailServer.State state = mMailServer.getState();

		// CHECKING shows a progress icon, WAIT shows the reload button, and every other state
		// removes the icon.
		switch (state) {
		case CHECKING:
			setActionBarProgressMenuIcon();
			return;

		case WAIT:
			setActonBarMenuIcon(getBtnReloadResId(), R.string.receive_mail);
			return;

		default:
			removeActonBarMenuIcon();
			return;
		}
	}

	/**
	 * Overridable so subclasses can use a different reload drawable.
	 */
	protected int getBtnReloadResId() {
		return R.drawable.btn_reload;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so the interval text and the account rows are refreshed even
		// when the child activity was cancelled.
		switch (requestCode) {
		case REQUEST_CODE_INTERVAL:
			setIntervalText();
			break;

		case REQUEST_CODE_ACCOUNT:
			mAccountListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	private void startMailIntervalActivity() {
		Intent intent = new Intent(this, IntervalActivity.class);
		intent.putExtra("extra_interval_pref_key", "mail_interval");
		startActivityForResultUnMultiple(intent, REQUEST_CODE_INTERVAL);
	}

	protected void startMailAccountAddActivity() {
		Intent intent = new Intent(this, MailAccountActivity.class);
		startActivityForResultUnMultiple(intent, REQUEST_CODE_ACCOUNT);
	}

	protected void startMailAccountEditActivity(String address) {
		Intent intent = new Intent(this, MailAccountActivity.class);
		intent.putExtra("extra_address", address);
		startActivityForResultUnMultiple(intent, REQUEST_CODE_ACCOUNT);
	}

	private void showWriteErrorDialog(int status) {
		showWriteErrorDialog(status, DEFAULT_DIALOG_NO);
	}

	private void showWriteSuccessDialog() {
		showWriteSuccessDialog(DEFAULT_DIALOG_NO);
	}

	/**
	 * Checks the service and the Watch Features service, shows progress, arms the timeout,
	 * registers a one-shot listener, then writes. Whichever comes first, the timeout message or
	 * the callback, decides the outcome.
	 */
	private void requestWriteWFSforBLE(final byte[] bleValue) {
		Log.d(Log.Tag.BLUETOOTH, "start requestReadWFSforBLE");
		final GattClientService service = getGattClientService();
		if (service == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found GattClientService.");
			showWriteErrorDialog(6);
			return;
		}

		final RemoteCasioWatchFeaturesService mRemoteCasioWFS = service.getCasioWatchFeaturesService();
		if (mRemoteCasioWFS == null) {
			Log.d(Log.Tag.BLUETOOTH, "not found Watch Features Service.");
			showWriteErrorDialog(6);
			return;
		}

		showProgress(true);

		// One-element holder so the timeout handler, created before the listener exists, can still
		// reach it to unregister it.
		final RemoteWatchFeatureServiceListenerBase[] listenerHolder = new RemoteWatchFeatureServiceListenerBase[1];
		// タイムアウト検出用
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mRemoteCasioWFS.removeListener(listenerHolder[0]);
					showProgress(false);
					showWriteErrorDialog(6);
				}
			}
		};
		// The timeout is armed before the write starts, so the pending message marks that no reply
		// has come yet.
		handler.sendEmptyMessageDelayed(1, REQUEST_TIMEOUT);
		listenerHolder[0] = new RemoteWatchFeatureServiceListenerBase() {

			@Override
			public void onWriteSettingForBLE(final int status, boolean written) {
				// The listener removes itself on the first callback, whether or not the timeout
				// already fired.
				mRemoteCasioWFS.removeListener(this);

				// If the timeout already consumed the message, the late result is dropped, so the
				// dialog is never shown twice.
				if (handler.hasMessages(1)) {
					handler.removeMessages(1);
					// View and dialog updates are posted to the UI thread, since this callback
					// comes from the service.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgress(false);

							// Status 0 means success: the new bytes are adopted, the checks are
							// redrawn and the bytes are set as the result. Any other status goes
							// to the error dialog.
							if (status == 0) {
								mBLEValue = bleValue;
								updateBleSettingLayout();
								setResult(bleValue);
								showWriteSuccessDialog();
							} else {
								showWriteErrorDialog(status);
							}
						}
					});
				}
			}
		};
		mRemoteCasioWFS.addListener(listenerHolder[0]);

		mRemoteCasioWFS.writeCasioSettingForBLE(bleValue);
	}

	private final IOnStateChangedListener mOnStateChangedListener = new IOnStateChangedListener() {
		@Override
		public void onStateChanged(State newState) {
			// The state may change on another thread, so the icon refresh is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateRenewButtonOnTitlebar();
				}
			});
		}
	};

	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(Log.Tag.USER, "onClick view=" + v);
			switch (v.getId()) {
			case R.id.layout_interval:
				startMailIntervalActivity();
				break;
			}
		}
	};

	/**
	 * 通知設定の変更
	 */
	private final OnClickListener mOnClickNotifySettingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(Log.Tag.USER, "onClick " + v);
			// The same code mapping as updateBleSettingLayout; note that vibration is 2 and tone
			// is 1.
			int type = -1;
			switch (v.getId()) {
			case R.id.checkedtext_display_only:
				type = 0;
				break;

			case R.id.checkedtext_vibration:
				type = 2;
				break;

			case R.id.checkedtext_tone:
				type = 1;
				break;

			case R.id.checkedtext_tone_and_vibration:
				type = 3;
				break;

			default:
				return;
			}

			// A copy is modified, so mBLEValue keeps the old value until the watch confirms the
			// write.
			byte[] value = RemoteCasioWatchFeaturesService.setBLEAlertForMail(
					Arrays.copyOf(mBLEValue, mBLEValue.length), type);
			requestWriteWFSforBLE(value);
		}
	};

	private final OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d(Log.Tag.USER, "onCheckedChanged " + buttonView + ", " + isChecked);

			switch (buttonView.getId()) {
			case R.id.switch_mail_setting:
				// Saves the master switch, toggles the option section, refreshes the icon and sets
				// the result with the current bytes, which may be null.
				GshockplusPrefs.setEnabledIncomingMailAlertNotification(MailActivity.this, isChecked);

				findViewById(R.id.layout_option).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				updateRenewButtonOnTitlebar();
				setResult(mBLEValue);
				break;

			case R.id.switch_filtering_contacts:
				GshockplusPrefs.setEnabledMailFilteringContacts(MailActivity.this, isChecked);
				break;
			}
		}
	};

	protected View inflateView(LayoutInflater inflater, final int resId) {
		// Inflates with no parent; subclasses may override to supply other views.
		return inflater.inflate(resId, null);
	}

	@Override
	public void onClickPositiveButton(int number) {
		// Only the positive button of the docomo dialog turns docomo alerts on; the rebuild then
		// redraws the switch as checked.
		switch (number) {
		case DIALOG_NUMBER_DOCOMO_MAIL:
			GshockplusPrefs.setEnabledDocomoMailAlertNotification(this, true);
			mAccountListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds rows straight into a LinearLayout with a divider after each one. The order is SMS
	 * row, carrier row, database accounts, then the add row, capped at mMaxCount.
	 */
	private class AccountListAdapter {

		private final LinearLayout mAccountsView;
		private final LayoutInflater mInflater;
		private final GshockplusDBHelper mDbHelper;
		private List<MailAccountInfo> mAccounts;
		private int mMaxCount = 0;
		/**
		 * A position of -1 means the row is absent; otherwise it gives the row index.
		 */
		private int mSmsPosition = -1;
		private int mCarrierMailPosition = -1;
		private CarrierMail mSupportedCarrierMail = null;

		public AccountListAdapter(LinearLayout accountsView) {
			mAccountsView = accountsView;
			mInflater = LayoutInflater.from(MailActivity.this);
			mDbHelper = ((CasioplusApplication) getApplication()).getDBHelper();
			mAccounts = mDbHelper.getMailAccountDescriptionList();
		}

		public boolean hasEnabledAccount() {
			for (MailAccountInfo info : mAccounts) {
				if (info.isEnabled())
					return true;
			}
			return false;
		}

		public void setEnabledSms(boolean isEnabled) {
			if (isEnabled) {
				mSmsPosition = 0;
			} else {
				mSmsPosition = -1;
			}
			// The carrier row is kept directly after the SMS row, at 1 with SMS present or 0
			// without it.
			if (mSupportedCarrierMail != null) {
				mCarrierMailPosition = mSmsPosition + 1;
			}
		}

		public void setSupportedCarrierMail(CarrierMail supportedCarrierMail) {
			mSupportedCarrierMail = supportedCarrierMail;
			if (mSupportedCarrierMail == null) {
				mCarrierMailPosition = -1;
			} else {
				mCarrierMailPosition = mSmsPosition + 1;
			}
		}

		public void notifyDataSetChanged() {
			// Cap is the account resource limit plus one per extra row. For example, a limit of 5
			// with both SMS and carrier rows gives 7.
			mMaxCount = getResources().getInteger(R.integer.max_mail_account_size);
			if (mSmsPosition >= 0) {
				mMaxCount++;
			}
			if (mCarrierMailPosition >= 0) {
				mMaxCount++;
			}

			// Accounts are reloaded from the database and all views are recreated on each call.
			mAccounts = mDbHelper.getMailAccountDescriptionList();
			mAccountsView.removeAllViews();
			for (int i = 0; i < getCount(); i++) {
				mAccountsView.addView(getView(i));
				mAccountsView.addView(inflateView(mInflater, R.layout.divider));
			}

			findViewById(android.R.id.content).requestLayout();
			// The set of enabled accounts may have changed, so the icon is refreshed.
			updateRenewButtonOnTitlebar();
		}

		public int getCount() {
			// The +1 is the add row. With a limit of 5, both extra rows and 5 accounts, count is 8
			// and is capped to 7, so the add row disappears once the list is full.
			int count = mAccounts.size() + 1;
			if (mSmsPosition >= 0) {
				count++;
			}
			if (mCarrierMailPosition >= 0) {
				count++;
			}
			if (count > mMaxCount) {
				count = mMaxCount;
			}
			return count;
		}

		public MailAccountInfo getItem(final int position) {
			if (position == mSmsPosition) {
				return null;
			}

			if (position == mCarrierMailPosition) {
				return null;
			}

			// Skips the extra rows. With SMS at 0 and carrier at 1, position 2 maps to account
			// index 0, and the position just past the last account maps to null, which is the add
			// row.
			int index = position;
			if (mSmsPosition >= 0) {
				index--;
			}
			if (mCarrierMailPosition >= 0) {
				index--;
			}

			if (index >= 0 && index < mAccounts.size()) {
				return mAccounts.get(index);
			}
			return null;
		}

		public View getView(final int position) {
			// Null for the SMS row, the carrier row and the add row.
			final MailAccountInfo info = getItem(position);
			ViewGroup view;

			if (position == mSmsPosition) {
				view = (ViewGroup) inflateView(mInflater, R.layout.mail_non_account_list_item);
				Switch smsSwitch = (Switch) view.findViewById(R.id.switch_non_mail_account);
				smsSwitch.setText(R.string.sms);
				smsSwitch.setChecked(GshockplusPrefs.isEnabledSmsAlertNotification(MailActivity.this));
				smsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						GshockplusPrefs.setEnabledSmsAlertNotification(MailActivity.this, isChecked);
					}
				});
			} else if (mSupportedCarrierMail == CarrierMail.DOCOMO && position == mCarrierMailPosition) {
				view = (ViewGroup) inflateView(mInflater, R.layout.mail_non_account_list_item);
				Switch docomoMailSwitch = (Switch) view.findViewById(R.id.switch_non_mail_account);
				docomoMailSwitch.setText(R.string.docomo_mail);
				docomoMailSwitch.setChecked(GshockplusPrefs.isEnabledDocomoMailAlertNotification(MailActivity.this));
				docomoMailSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Turning docomo on is not saved here: the switch is reset to off and a
						// confirmation dialog is shown. Turning it off saves at once; the reset
						// above re-enters this branch with false, which stores false again.
						if (isChecked) {
							if (!GshockplusPrefs.isEnabledDocomoMailAlertNotification(MailActivity.this)) {
								buttonView.setChecked(false);
								showDialog(R.string.docomo_mail_message, true, DIALOG_NUMBER_DOCOMO_MAIL);
							}
						} else {
							GshockplusPrefs.setEnabledDocomoMailAlertNotification(MailActivity.this, false);
						}
					}

				});
			} else if (mSupportedCarrierMail == CarrierMail.AU && position == mCarrierMailPosition) {
				view = (ViewGroup) inflateView(mInflater, R.layout.mail_non_account_list_item);
				Switch auMailSwitch = (Switch) view.findViewById(R.id.switch_non_mail_account);
				auMailSwitch.setText(R.string.kddi_mail);
				auMailSwitch.setChecked(GshockplusPrefs.isEnabledAuMailAlertNotification(MailActivity.this));
				auMailSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						GshockplusPrefs.setEnabledAuMailAlertNotification(MailActivity.this, isChecked);
					}
				});
			} else if (mSupportedCarrierMail == CarrierMail.SOFTBANK && position == mCarrierMailPosition) {
				view = (ViewGroup) inflateView(mInflater, R.layout.mail_non_account_list_item);
				Switch softbankMailSwitch = (Switch) view.findViewById(R.id.switch_non_mail_account);
				softbankMailSwitch.setText(R.string.softbank_mail);
				softbankMailSwitch
						.setChecked(GshockplusPrefs.isEnabledSoftBankMailAlertNotification(MailActivity.this));
				softbankMailSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						GshockplusPrefs.setEnabledSoftBankMailAlertNotification(MailActivity.this, isChecked);
					}
				});
			} else if (info == null) {
				view = (ViewGroup) inflateView(mInflater, R.layout.mail_add_account_list_item);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startMailAccountAddActivity();
					}
				});
			} else {
				view = (ViewGroup) inflateView(mInflater, R.layout.mail_account_list_item);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startMailAccountEditActivity(info.getAddress());
					}
				});
				TextView accountTextView = (TextView) view.findViewById(R.id.text_mail_account);
				Switch accountSwitch = (Switch) view.findViewById(R.id.switch_mail_enabled);
				// Shows the description, or the address when the description is empty.
				accountTextView.setText(TextUtils.isEmpty(info.getDescription()) ? info.getAddress() : info
						.getDescription());
				accountSwitch.setChecked(info.isEnabled());
				accountSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Updates both the in-memory account and the database, then the icon,
						// since the enabled count may have changed.
						info.setIsEnabled(isChecked);
						mDbHelper.updateIsEnabledMailAccount(info.getAddress(), isChecked);
						updateRenewButtonOnTitlebar();
					}
				});
			}

			return view;
		}

	}

	/**
	 * Always reports RESULT_OK, carrying the given bytes (possibly null) under EXTRA_BLE_VALUE.
	 */
	private void setResult(byte[] bleValue) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_BLE_VALUE, bleValue);
		setResult(RESULT_OK, intent);
	}
}
