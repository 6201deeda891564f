/*
 * Lists each paired watch known to the GATT client service as a text row showing its name. For
 * device types that report isUseGoogleAnalyticsData, the row also shows the latest battery log
 * value, the battery log history in hex and the battery level; other watches show " - ". onStart
 * rebuilds the rows each time the screen starts, and nothing is added while the service is
 * unbound.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradania.gshockplus.application.WatchInfo;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;

import java.util.List;

/**
 * Casio Menu / Battery Logs Fragment
 */
public class CmnCasioMenuBatteryLogsFragment extends FragmentBase
{

	// 親Activity
	private CasioplusActivityBase mActivity;

	@Override
	protected ScreenType getScreenType()
	{
		return ScreenType.CONNECTION_LOGS;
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
		final View theView = aInflater.inflate(R.layout.cmn_fragment_casio_menu_battery_logs,
				aContainer, false);

		showActionBarLeftButton(theView, R.drawable.common_barbutton_back);
		showActionBarText(theView, R.string.sheet5_175);
		hideActionBarRightButton(theView);

		return theView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		GattClientService gattClientService = mActivity.getGattClientService();
		if (gattClientService == null) {
			return;
		}

		List<WatchInfo> booklist = gattClientService.getAndUpdateWatchInfoList();
		// Returning here also skips removing old rows, so rows from an earlier display stay on
		// screen.
		if (booklist.isEmpty()) {
			return;
		}

		LinearLayout layoutListView = (LinearLayout) getView().findViewById(R.id.layout_list);

		// リスト再表示対応で、残っているリストを削除
		for (int i = layoutListView.getChildCount() - 1; i >= 3; i--) {
			// The first three children (indexes 0 to 2) are kept, and removal runs from the end so
			// the remaining indexes do not shift during the loop.
			layoutListView.removeViewAt(i);
		}

		for (WatchInfo watchInfo : booklist) {
			// Unpaired watches get no row.
			if (!watchInfo.isPaired()) {
				continue;
			}

			View theListLayout = View.inflate(getActivity(),
					R.layout.cmn_list_item_casio_menu, null);
			View theNext = theListLayout.findViewById(R.id.image_next);
			StringBuilder builder = new StringBuilder();
			builder.append(watchInfo.getName());
			builder.append("\n");

			GshockplusUtil.DeviceType deviceType = GshockplusUtil.DeviceType.getDeviceType(watchInfo
					.getDeviceName());
			// A device name with no matching DeviceType yields null and falls to the " - " branch.
			if (deviceType != null && deviceType.isUseGoogleAnalyticsData()) {
				builder.append("New ");
				builder.append(Integer.toHexString(watchInfo.getBatteryLogLatest()));
				builder.append("\n");
				builder.append("Data");
				for (byte aData : watchInfo.getBatteryLogHistory()) {
					builder.append(" ");
					// Each byte is widened to int with its sign, so 0x0A prints "a" but (byte)
					// 0xF0 prints "fffffff0".
					builder.append(Integer.toHexString(aData));
				}
				builder.append("\n");
				builder.append(watchInfo.getBatteryLevel().toString());
			}
			else {
				builder.append(" - ");
			}

			TextView theTileView = (TextView) theListLayout.findViewById(R.id.text_title);
			theTileView.setText(builder.toString());
			theNext.setVisibility(View.GONE); // 下位階層のFragmentを持たないので、矢印を消す
			// Each row is inserted at index 3, right after the kept children, so rows appear in
			// reverse list order: watches A then B display as B, A.
			layoutListView.addView(theListLayout, 3);
		}

	}
}
