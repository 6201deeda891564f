/*
 * Opens the guide from the menu of the EQB-500 demo home, checks that it starts on the world time
 * page, then checks that tapping the connection part shows that part's caption. Demo mode needs no
 * WatchStandIn.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;

import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide opens from the home's menu on the current mode's page; its pages explain the parts. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {

    @Test
    public void guideShowsThePagesOfTheWatch() throws Exception {
        AppHost host = EdfJobHost.demo(R.id.layout_demo_eqb_500);
        shadowOf(host.top()).clickMenuItem(1); // Guide
        host.run(2000);
        assertSame(EdfGuideActivity.class, host.top().getClass());
        // The checked world time radio button is how the test tells which page the guide opened
        // on.
        assertTrue(((RadioButton) host.top().findViewById(R.id.radio_button_edf_guide_worldtime)).isChecked());

        host.top().findViewById(R.id.view_edf_guide_connection).performClick();
        host.run(2000);
        TextView caption = (TextView) host.top().findViewById(R.id.text_edf_guide_sub_caption);
        // isShown needs the caption and all its parents to be visible, so the tap must have
        // revealed it.
        assertTrue(caption.isShown());
        assertEquals(host.top().getString(R.string.guide_connection), caption.getText().toString());
    }
}
