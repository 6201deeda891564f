/*
 * Shows a read-only text dump of time-sync diagnostics. onCreateView takes the time-correction
 * dump from TimeCorrectInfo when the GATT client service is present, five settings read by key
 * through getFirebase(), and the rows returned by the database helper. It joins them into one
 * string and sets that string on a TextView. The text is built only when the view is created, so
 * it shows the data as it stood then until the view is created again.
 */
package com.dradania.watchplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.firebase.Firebase;
import com.dradania.gshockplus.gts.AccurateTimeCollectLogInfo;
import com.dradania.gshockplus.gts.TimeCorrectInfo;
import com.dradania.gshockplus.util.GshockplusDBHelper;
import com.dradania.watchplus.R;

import java.util.List;

public class CmnCasioMenuGTSLogsFragment extends FragmentBase {

    private CasioplusActivityBase mActivity;

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.GLOBAL_TIME_SYNC_LOGS;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = (CasioplusActivityBase) aActivity;
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater aLayoutInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        setContainerWidth(aContainer);
        View view = aLayoutInflater.inflate(R.layout.cmn_fragment_casio_menu_gts_logs, aContainer, false);

        // The cast requires the application object to be a GshockplusApplicationBase, which
        // supplies both the database helper and the settings accessor.
        GshockplusApplicationBase applicationBase = (GshockplusApplicationBase) mActivity.getApplication();
        GshockplusDBHelper dbHelper = applicationBase.getDBHelper();
        Firebase firebase = applicationBase.getFirebase();

        // Read on the UI thread, since onCreateView runs there.
        List<AccurateTimeCollectLogInfo> logList = dbHelper.getAccurateTimeCollectLogList();
        boolean enabled = firebase.getBoolean("accurate_time_collect_enabled");
        long delay = firebase.getLong("accurate_time_collect_delay");
        long hold = firebase.getLong("accurate_time_collect_hold");
        long period = firebase.getLong("accurate_time_collect_period");
        long send = firebase.getLong("accurate_time_collect_send");

        // Initial capacity only; the StringBuilder grows as the log rows are appended.
        StringBuilder log = new StringBuilder(256);

        // 概要
        if(mActivity.getGattClientService() != null) {
            // 時刻補正情報
            log.append(TimeCorrectInfo.getInstance().getDumpText(mActivity));

        } else {
            // Without the service the dump is replaced by this single line, and the sections below
            // still follow.
            log.append("GattClientService is null.\n");
        }

        // 正確な時刻情報
        log.append("\n");
        log.append("--- Accurate Time Logs ---\n");
        log.append("Enabled="); log.append(enabled); log.append("\n");
        log.append("Delay="); log.append(delay); log.append("\n");
        log.append("Hold="); log.append(hold); log.append("\n");
        log.append("Period="); log.append(period); log.append("\n");
        log.append("Send="); log.append(send); log.append("\n");
        log.append("\n");
        // The count is the number of rows returned from the database and is printed before the
        // rows themselves.
        log.append("Count="); log.append(logList.size()); log.append("\n");

        for(AccurateTimeCollectLogInfo info: logList) {
            // ID > GTS Current Time(ms) 
            log.append(info.mId); log.append("> ");
            // Each row becomes one line of the form id> time(millis), so id 7 gives "7> " followed
            // by the two time fields.
            log.append(info.mGtsCurrentTime); log.append("(");
            log.append(info.mGtsCurrentTimeMillis); log.append(")");
            log.append("\n");
        }

        // ログ出力
        String dumpText = log.toString();
        TextView debugInfo = (TextView) view.findViewById(R.id.text_debug_info);
        debugInfo.setText(dumpText);

        showActionBarLeftButton(view, R.drawable.common_barbutton_back);
        showActionBarText(view, R.string.global_time_sync_logs);
        hideActionBarRightButton(view);
        return view;
    }

}
