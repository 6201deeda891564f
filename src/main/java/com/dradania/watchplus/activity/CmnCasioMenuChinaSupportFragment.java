/*
 * Shows the country type that the service's CountryJudgmentServer currently reports and lets the
 * user override it with a test country. The switch and a picker dialog opened from the read-only
 * text field write their choice to GshockplusPrefs, tell the server through
 * notifyUpdateCountryTypeForTest when a service is bound, and redraw with updateLayout.
 * updateLayout fills the views from the server and prefs but returns without changes until the
 * service is connected, so onActivityServiceConnected calls it again.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.location.CountryJudgmentServer;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.watchplus.R;

/**
 * CASIO Menuの中国へ向けた対応情報に関するFragment
 */
public class CmnCasioMenuChinaSupportFragment extends FragmentBase
{

	// 親Activity
	private CasioplusActivityBase mActivity;
	// 現在の国コード
	private TextView mCurrentCountryView;
	// テスト用の国コード使用スイッチ
	private Switch mUseTestCountryCodeSwitch;
	// テスト用の国コード
	private EditText mTestCountryCodeView;


	@Override
	protected ScreenType getScreenType()
	{
		return ScreenType.CHINA_SUPPORT;
	}

	@Override
	public void onAttach(Activity aActivity)
	{
		super.onAttach(aActivity);
		mActivity = (CasioplusActivityBase) aActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState)
	{
		setContainerWidth(aContainer);
		final View theView = aInflater.inflate(R.layout.cmn_fragment_casio_menu_china_support,
				aContainer, false);

		mCurrentCountryView = (TextView) theView.findViewById(R.id.text_current_country);
		mUseTestCountryCodeSwitch = (Switch) theView.findViewById(R.id.switch_use_test_country_code);
		mTestCountryCodeView = (EditText) theView.findViewById(R.id.edittext_test_country_code);

		mUseTestCountryCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The pref is saved even without a service; the server is notified only when one
				// is bound.
				GshockplusPrefs.setUseTestCountryCode(mActivity, isChecked);
				GattClientService service = mActivity.getGattClientService();
				if (service != null) {
					service.getCountryJudgmentServer().notifyUpdateCountryTypeForTest();
				}
				updateLayout();
			}
		});

		// キーボードによる文字入力を許可しない
		mTestCountryCodeView.setKeyListener(null);
		// With the key listener removed the field cannot be typed into, so a tap opens this picker
		// instead.
		mTestCountryCodeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("Test Country Code");

				// The dialog rows follow the enum order, and the tapped index maps back into the
				// same array: tapping the third row saves countryTypes[2].
				final CountryJudgmentServer.CountryType[] countryTypes = CountryJudgmentServer.CountryType.values();
				final String[] countryTypeStrings = new String[countryTypes.length];
				for (int i = 0; i < countryTypes.length; i++) {
					countryTypeStrings[i] = countryTypes[i].toString();
				}

				builder.setItems(countryTypeStrings, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						GshockplusPrefs.setTestCountryCode(mActivity, countryTypes[which]);
						GattClientService service = mActivity.getGattClientService();
						if (service != null) {
							service.getCountryJudgmentServer().notifyUpdateCountryTypeForTest();
						}
						updateLayout();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// The switch listener is already attached, so if the saved flag differs from the switch's
		// current state, this call fires the listener once, re-saving the same value and notifying
		// the server.
		updateLayout();

		showActionBarLeftButton(theView, R.drawable.common_barbutton_back);
		showActionBarText(theView, "China Support");
		hideActionBarRightButton(theView);

		return theView;
	}

	/**
	 * Layoutを更新します
	 */
	private void updateLayout()
	{
		// Before onAttach there is no activity to read prefs or the service from.
		if (mActivity == null) {
			return;
		}

		// サービス接続前は更新しない
		GattClientService service = mActivity.getGattClientService();
		// Without a service the views are left as inflated, with empty or default values, until
		// onActivityServiceConnected runs.
		if (service == null) {
			return;
		}

		CountryJudgmentServer server = service.getCountryJudgmentServer();
		// A service without a country server also leaves the views unchanged.
		if (server == null) {
			return;
		}
		mCurrentCountryView.setText(server.getCountryType().toString());
		mUseTestCountryCodeSwitch.setChecked(GshockplusPrefs.isUseTestCountryCode(mActivity));
		mTestCountryCodeView.setText(GshockplusPrefs.getTestCountryCode(mActivity).toString());
	}

	@Override
	public void onActivityServiceConnected(GattClientService aService)
	{
		// The first point where the service exists, so the views left empty by onCreateView get
		// filled here.
		updateLayout();
	}
}
