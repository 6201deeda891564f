package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradania.gshockplus.application.FindMeHandler;
import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;
import com.dradania.watchplus.activity.FindMeAlertActivity;
import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J16: the phone finder's sound, and the watch's find-phone button ringing the phone until stopped. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFinderJobTest {

    @Test
    public void findPhoneButtonRingsTheChosenSoundUntilStopped() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        host.top().findViewById(R.id.layout_phone_finder).performClick();
        host.run(1000);
        assertEquals("Simple", ((TextView) host.top().findViewById(R.id.text_sound_name)).getText().toString());
        host.top().findViewById(R.id.layout_sound_list).performClick();
        host.run(1000);
        assertSame(EdfSoundListActivity.class, host.top().getClass());
        ListView sounds = (ListView) host.top().findViewById(R.id.list_sound);
        CheckedTextView row = (CheckedTextView) sounds.getAdapter().getView(1, null, sounds)
                .findViewById(R.id.checked_sound_name);
        assertEquals("Simple", row.getText().toString());
        host.top().onBackPressed();
        host.run(1000);
        host.top().onBackPressed();
        host.run(1000);

        watch.pressFindPhoneButton();
        EdfJobHost.run(host, 2000);
        assertSame(FindMeAlertActivity.class, host.top().getClass());
        FindMeHandler findMe = ((GshockplusApplicationBase) host.top().getApplication()).getFindMeHandler();
        assertTrue(findMe.isPlaysoud());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
        assertFalse(findMe.isPlaysoud());
        assertSame(EdfTopActivity.class, host.top().getClass());
    }
}
