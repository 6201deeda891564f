/*
 * Shows the help menu: onCreate attaches one shared click listener to twelve buttons, and the
 * listener routes each button id to its action. Most buttons open a dedicated help screen through
 * the base class's startActivityUnMultiple. The FAQ button opens its web page at once. The
 * help-site button first shows a confirmation dialog tagged DIALOG_NUMBER_HELP, and the page opens
 * only when onClickPositiveButton later receives that same tag. Both web pages are launched as
 * ACTION_VIEW intents with request code REQUEST_CODE_OTHER.
 */
package com.dradania.watchplus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;
import com.dradania.watchplus.view.AlertDialogFragment;

public class HelpTopActivity extends CasioplusActivityBase
        implements AlertDialogFragment.ICallback {
    /**
     * Tag passed to showDialog and compared in onClickPositiveButton, so a positive click from a
     * dialog with any other number does nothing here.
     */
    private static final int DIALOG_NUMBER_HELP = 1;

    /**
     * Request code shared by both web-page launches; nothing in this class tells the two apart by
     * it.
     */
    private static final int REQUEST_CODE_OTHER = 99;

    public HelpTopActivity() {
        // Identifies this screen to the base class.
        super(ScreenType.HELP_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_top);
        // Every button shares mOnClickListener, which branches on the clicked view's id. A button
        // added to the layout also needs a case in that switch, or its taps fall to the default
        // branch and do nothing.
        findViewById(R.id.button_help_changed_other_phone).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_connected_other_phone).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_connected_other_watch).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_repairing).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_fail_to_pairing).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_fail_to_connect_android50).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_reinstall).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_faq_site).setOnClickListener(mOnClickListener);

        findViewById(R.id.button_help_site).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_set_to_power_saving).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_uses_location_information).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_help_connect_on_background).setOnClickListener(mOnClickListener);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.button_help_changed_other_phone:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpChangedOtherPhoneActivity.class));
                    break;
                case R.id.button_help_connected_other_phone:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpConnectedOtherPhoneActivity.class));
                    break;
                case R.id.button_help_connected_other_watch:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpConnectedOtherWatchActivity.class));
                    break;
                case R.id.button_help_repairing:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpSelectModelClearWatchPairingActivity.class));
                    break;
                case R.id.button_help_fail_to_pairing:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpSelectModelFailPairingActivity.class));
                    break;
                case R.id.button_help_fail_to_connect_android50:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpFailConnectAndroidActivity.class));
                    break;
                case R.id.button_help_reinstall:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpReinstallActivity.class));
                    break;
                // Unlike the help site below, the FAQ page opens without a confirmation step.
                case R.id.button_faq_site:
                    goToFAQSite();
                    break;
                // Only shows the confirmation dialog; the page itself opens from
                // onClickPositiveButton.
                case R.id.button_help_site:
                    requestGoToHelpSite();
                    break;
                case R.id.button_help_set_to_power_saving:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpSetPowerSavingActivity.class));
                    break;
                case R.id.button_help_uses_location_information:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpUsesLocationInfomationActivity.class));
                    break;
                case R.id.button_help_connect_on_background:
                    startActivityUnMultiple(new Intent(HelpTopActivity.this, HelpConnectOnBackgroundActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the user before leaving the app by handing the message resource, a boolean flag and the
     * dialog tag to the base class's showDialog.
     */
    public void requestGoToHelpSite() {
        showDialog(R.string.open_help_site_message, true, DIALOG_NUMBER_HELP);
    }

    @Override
    public void onClickPositiveButton(int dialogNumber) {
        if (dialogNumber == DIALOG_NUMBER_HELP) {
            goToHelpSite();
        }
    }

    private void goToFAQSite() {
        Log.d(Log.Tag.USER, "goToFAQSite");
        // The address comes from a string resource, so it can vary by resource configuration.
        // ACTION_VIEW lets whichever installed app handles that URI display it.
        Uri address = Uri.parse(getResources().getString(R.string.uri_faq_site));
        Intent installIntent = new Intent(Intent.ACTION_VIEW, address);
        startActivityForResultUnMultiple(installIntent, REQUEST_CODE_OTHER);
    }

    /**
     * Same launch as goToFAQSite; only the string resource that supplies the address differs.
     */
    private void goToHelpSite() {
        Log.d(Log.Tag.USER, "goToHelpSite");
        Uri address = Uri.parse(getResources().getString(R.string.uri_help_site));
        Intent installIntent = new Intent(Intent.ACTION_VIEW, address);
        startActivityForResultUnMultiple(installIntent, REQUEST_CODE_OTHER);
    }
}
