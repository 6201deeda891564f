/*
 * Drives the first start with no stored consent: terms of use, then the privacy notice, then the
 * splash with brand logos and the screen behind each logo. It then checks that a second launch
 * skips the consent and that MainActivity's action intents open their screens. Bluetooth is
 * enabled before each test. pageShown fires onPageFinished by hand, since Robolectric loads no web
 * content, and runs the looper so the screen can react.
 */
package com.dradania.watchplus.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradania.gshockplus.application.PrivacySettings;
import com.dradania.watchplus.AppHost;
import com.dradania.watchplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and first run. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {

    @Before
    public void bluetoothOn() {
        // The default adapter is enabled before each test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void firstRunAsksForConsentThenOpensConnectionScreenAndSecondStartSkipsIt() throws Exception {
        AppHost host = AppHost.start();
        host.run(3000);
        assertTrue(host.fragment() instanceof CmnTermsOfUseFragment);
        pageShown(host);
        host.top().findViewById(R.id.button_agree).performClick();
        host.run(1000);
        assertTrue(host.fragment() instanceof CmnPrivacyNoticeFragment);
        // Agreeing to the terms alone does not yet store a privacy answer.
        assertFalse(PrivacySettings.getSettings(host.top()).mIsAnswered);

        pageShown(host);
        ((CheckBox) host.top().findViewById(R.id.checkbox_mandatory)).setChecked(true);
        host.top().findViewById(R.id.button_agree).performClick();
        host.run(3000);
        // Only after the mandatory box is checked and agreed is the answer stored.
        assertTrue(PrivacySettings.getSettings(host.top()).mIsAnswered);
        assertTrue(host.fragment() instanceof CmnSplashFragment);
        host.top().findViewById(R.id.common_logo_sheen).performClick();
        host.run(1000);
        assertTrue(host.fragment() instanceof CmnConnectionFragment);

        // The package's own launch intent is used again, and with the stored answer the app opens
        // straight on the splash.
        host.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        host.run(8000);
        assertTrue(host.fragment() instanceof CmnSplashFragment);
        host.top().findViewById(R.id.common_logo_edifice).performClick();
        host.run(1000);
        assertTrue(host.fragment() instanceof CmnSelectEdificeModelFragment);
        // Each model row says which model it picks.
        ViewGroup rows = (ViewGroup) host.top().findViewById(R.id.list_item_eqb_500).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's first child must read like "EQB-500" or "ECB-..." with three digits, or
            // else "Other models".
            assertTrue(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString()
                    .matches("E[CQ]B-\\d{3}|Other models"));
        }
    }

    @Test
    public void actionsOpenTheirScreens() throws Exception {
        AppHost host = AppHost.start();
        host.run(1000);
        // The consent is stored directly, with only the mandatory part set, through the activity's
        // GATT service; the result callback is ignored.
        PrivacySettings.Settings settings = new PrivacySettings.Settings();
        settings.mMandatory = true;
        PrivacySettings.setSettings(((MainActivity) host.top()).getGattClientService(), settings, aResult -> { });

        // setClass pins each action intent to MainActivity.
        host.launch(new Intent(MainActivity.ACTION_CONNECTION).setClass(host.top(), MainActivity.class));
        host.run(1000);
        // with no paired watch the connection screen hands over to the model selection
        assertTrue(host.fragment() instanceof CmnSplashFragment);
        host.launch(new Intent(MainActivity.ACTION_ABOUT).setClass(host.top(), MainActivity.class));
        host.run(1000);
        assertTrue(host.fragment() instanceof CmnAboutFragment);
        host.launch(new Intent(MainActivity.ACTION_NO_SPLASH).setClass(host.top(), MainActivity.class));
        host.run(1000);
        assertTrue(host.fragment() instanceof CmnSplashFragment);
    }

    /** The web view's part: the page has loaded (and fits, as Robolectric lays out no content). */
    private static void pageShown(AppHost aHost) throws Exception {
        WebView web = aHost.top().findViewById(R.id.webview);
        // The web view's current URL is passed, as a finished load of that page would pass it.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // The looper runs so whatever the screen does after the load completes.
        aHost.run(500);
    }
}
