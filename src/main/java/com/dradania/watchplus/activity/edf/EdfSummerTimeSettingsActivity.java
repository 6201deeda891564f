/*
 * Hosts the summer-time settings fragment and gives it the watch's DST city information once the
 * GATT service connects. That information is read in one of two ways depending on the connected
 * device type, and the activity closes when none is found. The back key and options-menu
 * selections go through the fragment's onBackPressed, which can block them.
 */
package com.dradania.watchplus.activity.edf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dradania.gshockplus.application.DSTCityInfo;
import com.dradania.gshockplus.ble.client.DstWatchStateValuesCreator;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.CasioplusActivityBase;
import com.dradania.watchplus.activity.ScreenType;

/**
 * サマータイム設定画面のホストActivity. (EDIFICE)
 */
public class EdfSummerTimeSettingsActivity extends CasioplusActivityBase {

    /**
     * Set in onCreate; onServiceConnected and the back handling use it without a null check.
     */
    EdfSummerTimeSettingsFragment mFragment;

    @SuppressWarnings("deprecation")
    public EdfSummerTimeSettingsActivity() {
        super(ScreenType.SUMMER_TIME_SETTINGS);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edf_activity_summer_time_settings);
        mFragment = (EdfSummerTimeSettingsFragment)getFragmentManager().findFragmentById(
                R.id.fragment_summertime_settings);
        // Set in advance, so any way this activity finishes reports RESULT_OK to its caller.
        setResult(RESULT_OK);
    }

    @Override
    protected void onServiceConnected(GattClientService service) {
        super.onServiceConnected(service);
        mFragment.onServiceConnected(service);

        final DSTCityInfo cityInfo;
        final GshockplusUtil.DeviceType connectedDevice = getConnectedDeviceType();
        // The CASIO_ECB_500 type uses one reader; all other device types use the other.
        switch (connectedDevice) {
        case CASIO_ECB_500:
            cityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5427(service);
            break;
        default:
            cityInfo = DstWatchStateValuesCreator.getHTDSTCityInfoOn5429(service);
        }
        if (cityInfo != null) {
            mFragment.setCityInfo(cityInfo, connectedDevice);
        } else {
            // With no DST information, the fragment has nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, not only Home, is checked with the fragment first; false consumes the
        // selection.
        boolean onBackPressed = mFragment.onBackPressed();
        if (!onBackPressed) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Only the key-up of Back is checked; key-down and other keys go straight to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            boolean onBackPressed = mFragment.onBackPressed();
            if (!onBackPressed) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    };
}
