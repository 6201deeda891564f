package com.dradania.gshockplus.docomo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.dradania.gshockplus.application.GshockplusApplicationBase;
import com.dradania.gshockplus.ble.client.GattClientService;
import com.dradania.gshockplus.ble.common.IGshockplusServer;
import com.dradania.gshockplus.email.MailServer;
import com.dradania.gshockplus.util.GshockplusPrefs;
import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends a docomo mail alert to the watch. It is enabled only when the docomo mail app is
 * installed and signed with one of the certificates the config names (assets), so only the
 * genuine app's new-mail notices are forwarded; the docomo mail switch must be on as well.
 */
public class DocomoMailServer implements IGshockplusServer {
    private static final String DOCOMO_MAIL_APP_PACKAGE_NAME = "jp.co.nttdocomo.carriermail";
    private static final String EXTRA_ADDRESS = "fromAddress";
    private static final String EXTRA_NAME = "fromName";
    /** Characters of the sender name the watch shows. */
    private static final int DISPLAY_LENGTH = 18;

    private final GattClientService mGattClientService;
    private volatile boolean mIsEnabled = false;

    public DocomoMailServer(GattClientService aService) {
        mGattClientService = aService;
    }

    @Override
    public void onFinishedConfiguration(GattClientService.ConnectType aConnectType) {
        // Re-checked at every connection, so installing or updating the app takes effect then.
        mIsEnabled = isGenuineAppInstalled();
    }

    @Override
    public void close() {
        mIsEnabled = false;
    }

    /** Whether the genuine docomo mail app was found at the last configuration. */
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * A new-mail notice of the docomo mail app (extras "fromAddress", "fromName"), forwarded by
     * the service: sent to the watch when enabled and both mail alert switches are on.
     */
    public void onNewMailReceive(Intent aIntent) {
        if (!mIsEnabled) {
            Log.d(Log.Tag.MAIL, "DocomoMailServer is disabled.");
            return;
        }
        if (!GshockplusPrefs.isEnabledIncomingMailAlertNotification(mGattClientService)
                || !GshockplusPrefs.isEnabledDocomoMailAlertNotification(mGattClientService)) {
            Log.d(Log.Tag.MAIL, "DocomoMailServer settings is disable.");
            return;
        }
        String address = aIntent.getStringExtra(EXTRA_ADDRESS);
        String name = aIntent.getStringExtra(EXTRA_NAME);
        String displayName = null;
        GshockplusUtil.DeviceType deviceType = mGattClientService.getConnectionDeviceType();
        if (!TextUtils.isEmpty(name) && deviceType != null) {
            String converted = GshockplusUtil.convertToDisplayString(name, deviceType);
            if (converted != null && GshockplusUtil.getIndexOfSubstituteChar(converted, DISPLAY_LENGTH) < 0) {
                displayName = converted;
            }
        }
        MailServer.notifyNewMail(mGattClientService, displayName, address, 1);
    }

    private boolean isGenuineAppInstalled() {
        List<byte[]> certificates = loadCertificates();
        if (certificates.isEmpty()) {
            return false;
        }
        try {
            PackageManager pm = mGattClientService.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(DOCOMO_MAIL_APP_PACKAGE_NAME, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
            } else {
                PackageInfo info = pm.getPackageInfo(DOCOMO_MAIL_APP_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures != null) {
                for (Signature signature : signatures) {
                    for (byte[] certificate : certificates) {
                        if (Arrays.equals(signature.toByteArray(), certificate)) {
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(Log.Tag.MAIL, "docomo mail app is not installed.");
        }
        return false;
    }

    /** The DER encodings of the config's certificate assets that can be read. */
    private List<byte[]> loadCertificates() {
        List<byte[]> certificates = new ArrayList<>();
        String[] paths = ((GshockplusApplicationBase) mGattClientService.getApplicationContext()).getConfig().mDocomoMailCertificates;
        if (paths == null) {
            return certificates;
        }
        for (String path : paths) {
            try (InputStream in = mGattClientService.getAssets().open(path)) {
                certificates.add(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
            } catch (IOException | CertificateException e) {
                Log.w(Log.Tag.MAIL, "cannot read certificate " + path, e);
            }
        }
        return certificates;
    }
}
