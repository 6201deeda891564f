/*
 * Turns a new-mail intent into one alert on the connected watch. onFinishedConfiguration enables
 * the server only when the installed mail app's version code reaches AU_MAI_SUPPORTED_VERSION, and
 * close disables it. onNewMailReceive then checks that flag and the notification preferences, and
 * may drop senders not in the contacts. It picks a display string and hands it to
 * notifyNewMailToGshock, which writes it through RemoteCasioAlertNotificationService.
 */
package com.dradania.gshockplus.kddi;

import android.content.Intent;
import android.text.TextUtils;

import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.client.RemoteCasioAlertNotificationService;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

public class AuMailServer implements IGshockplusServer {
    private static final String EXTRA_ADDRESS = "fromAddress";
    private static final String EXTRA_NAME = "fromName";

    private static final String DEFAULT_MAIL_INFORMATION = "Mail";

    private static final String AU_MAIL_APP_PACKAGE_NAME = "com.kddi.android.email";

    private static final int AU_MAI_SUPPORTED_VERSION = 901;

    private final GattClientService mGattClientService;

    /**
     * onFinishedConfiguration and close write this flag and onNewMailReceive reads it; volatile
     * makes each write visible to whichever thread reads it.
     */
    private volatile boolean mIsEnabled = false;

    public AuMailServer(GattClientService service) {
        mGattClientService = service;
    }

    @Override
    public void onFinishedConfiguration(GattClientService.ConnectType connectType) {
        int versionCode = GshockplusUtil.getApplicationVersionCode(mGattClientService,
                AuMailServer.AU_MAIL_APP_PACKAGE_NAME);
        // A version code below 901, such as 900, leaves the server disabled.
        boolean enabled = versionCode >= AuMailServer.AU_MAI_SUPPORTED_VERSION;
        mIsEnabled = enabled;
    }

    @Override
    public void close() {
        mIsEnabled = false;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void onNewMailReceive(Intent intent) {

        if (!mIsEnabled) {
            Log.d(Log.Tag.USER, "AuMailServer is disabled.");
            return;
        }

        if (!GshockplusPrefs.isEnabledIncomingMailAlertNotification(mGattClientService)
                || !GshockplusPrefs.isEnabledAuMailAlertNotification(mGattClientService)) {
            Log.d(Log.Tag.OTHER, "AuMailReceiver settings is disable.");
            return;
        }

        String action = intent.getAction();
        String address = intent.getStringExtra(AuMailServer.EXTRA_ADDRESS);
        String name = intent.getStringExtra(AuMailServer.EXTRA_NAME);
        Log.d(Log.Tag.OTHER, "Receive intent. action=" + action + ", address=" + address + ", name=" + name);

        // -1 means no contact. It stays -1 unless a lookup below finds one, and the contact
        // display lookup receives it either way.
        long contactId = -1L;
        boolean enabledMailFilteringContacts = GshockplusPrefs.isEnabledMailFilteringContacts(mGattClientService);
        // With contact filtering on, mail from an address that has no contact is dropped before
        // anything is shown.
        if (enabledMailFilteringContacts) {
            contactId = GshockplusUtil.getContactIdFromAddress(mGattClientService, address);
            if (contactId < 0) {
                // Not exist contactId.
                Log.d(Log.Tag.OTHER, "This address is not registered contacts.");
                return;
            }
        }

        String displayInfo = null;

        GshockplusUtil.DeviceType deviceType = mGattClientService.getConnectionDeviceType();

        // Auメール アプリが設定しているname 情報は、直前でエンコード処理を掛ける.
        if (TextUtils.isEmpty(name) == false) {
            String convertedDisplayInfo = GshockplusUtil.convertToDisplayString(name, deviceType);
            // The name is used only if converting it for the connected device type produced no
            // substitute character. Otherwise displayInfo stays null and the fallbacks below
            // apply.
            if (GshockplusUtil.getIndexOfSubstituteChar(convertedDisplayInfo, 18) < 0) {
                // 機種依存文字の代替文字処理が行われていなければ現在端末で表現可能な文字列であると判断する. 
                displayInfo = convertedDisplayInfo;
            }
        }

        if (displayInfo == null) {
            // name が使えない場合はアドレス帳に登録されている文字列を表示する.
            // それも取得できない場合はアドレス、アドレスも無い場合は既定の文字列を表示する.

            if (!enabledMailFilteringContacts) {
                // When filtering was on, contactId already holds a valid id from the check above,
                // so the lookup runs again only when filtering was off.
                contactId = GshockplusUtil.getContactIdFromAddress(mGattClientService, address);
            }

            // String 依存文字の代替文字処理を行わない.
            displayInfo = GshockplusUtil
                    .getDisplayStringFromContactIdUnSubstitute(mGattClientService,
                            contactId, 18, deviceType);

            // The fallback order ends with the raw address, then "Mail" when the address is null
            // or empty, so displayInfo is never null when it is passed on.
            if (displayInfo == null) {
                if (TextUtils.isEmpty(address) == false) {
                    displayInfo = address;
                } else {
                    displayInfo = AuMailServer.DEFAULT_MAIL_INFORMATION;

                }
            }
        }

        notifyNewMailToGshock(displayInfo);
    }

    /**
     * If the service has no alert notification service, the mail is dropped silently; otherwise
     * one alert of category 1 carrying mailInfo is written.
     */
    private void notifyNewMailToGshock(String mailInfo) {
        RemoteCasioAlertNotificationService casioAlertNotificationService
                = mGattClientService.getCasioAlertNotificationService();

        if (casioAlertNotificationService != null) {
            byte categoryId = 1;
            byte numberOfAlerts = 1;

            casioAlertNotificationService.writeNewAlert(categoryId, numberOfAlerts, mailInfo);
        }
    }
}
