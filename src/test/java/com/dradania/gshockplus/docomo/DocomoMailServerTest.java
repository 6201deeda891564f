/*
 * Checks that the docomo mail server turns on only when the carrier mail package is installed with
 * a signature equal to the certificate in the app's assets. The test calls onFinishedConfiguration
 * again after each change to the installed package. It first checks with no package installed,
 * then with a wrong signature, then with the matching one. close turns the server off again.
 */
package com.dradania.gshockplus.docomo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.dradania.gshockplus.ble.client.GattClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.InputStream;
import java.security.cert.CertificateFactory;

/**
 * The docomo mail server is enabled only for the docomo mail app signed with the configured
 * certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class DocomoMailServerTest {

    @Test
    public void enabledOnlyForTheGenuineApp() throws Exception {
        GattClientService service = Robolectric.buildService(GattClientService.class).create().get();
        DocomoMailServer server = new DocomoMailServer(service);
        // No package with that name is installed yet, so configuration leaves the server disabled.
        server.onFinishedConfiguration(GattClientService.ConnectType.NORMAL);
        assertFalse(server.isEnabled());

        byte[] certificate;
        try (InputStream in = service.getAssets().open("Certificates/docomomail.cer")) {
            // The asset certificate is parsed as X.509 and re-encoded; these encoded bytes are
            // what a matching signature must contain.
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
        }
        // The right package name with a three-byte signature that is not the certificate still
        // gives a disabled server.
        install(service, new Signature(new byte[] {1, 2, 3}));
        server.onFinishedConfiguration(GattClientService.ConnectType.NORMAL);
        assertFalse(server.isEnabled());

        // Installing again under the same package name replaces the package that held the wrong
        // signature.
        install(service, new Signature(certificate));
        server.onFinishedConfiguration(GattClientService.ConnectType.NORMAL);
        assertTrue(server.isEnabled());
        server.close();
        assertFalse(server.isEnabled());
    }

    /**
     * Sets the signature both in the older signatures field and in signingInfo, so either way of
     * reading the package's signature finds the same value.
     */
    private static void install(GattClientService aService, Signature aSignature) {
        PackageInfo info = new PackageInfo();
        info.packageName = "jp.co.nttdocomo.carriermail";
        info.signatures = new Signature[] {aSignature};
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[] {aSignature});
        info.signingInfo = signingInfo;
        shadowOf(aService.getPackageManager()).installPackage(info);
    }
}
