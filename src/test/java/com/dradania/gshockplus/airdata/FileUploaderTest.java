/*
 * Checks FileUploader.update against a local DstDataServer that serves copies of the bundled DST
 * tables from a temporary folder. setUp copies every DstFile from the asset folder and overwrites
 * the served version file with newer version text. It then starts the server on a free port and
 * stores its URL in AirDataConfig, so each test begins with no stored version file and a server
 * offering newer data. The tests change served files between update calls to see which answers get
 * stored and which get refused, and tearDown stops the server.
 */
package com.dradania.gshockplus.airdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.dradania.stubs.DstDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * DST data checks against the local DST data server stand-in, serving the bundled tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {
    /**
     * Version text the server offers. The first test expects update to report SUCCESS_UPDATE with
     * it, so it counts as newer than anything stored.
     */
    private static final String VERSION_2 = "2,1,4\n2,1,1.01\n";

    /**
     * A fresh folder for each test, removed afterwards, so served files that one test rewrites do
     * not carry into the next.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private DstDataServer mServer;
    private File mServed;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServed = mFolder.newFolder("served");
        for (AirDataConfig.DstFile file : AirDataConfig.DstFile.values()) {
            Files.copy(new File("src/main/assets/Texts", file.getFileName()).toPath(),
                    new File(mServed, file.getFileName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Written after the copy loop so that the newer version replaces the copied bundled one
        // rather than being replaced by it.
        write(new File(mServed, AirDataConfig.DstFile.VERSION.getFileName()), VERSION_2);
        mServer = new DstDataServer(mServed);
        // Port 0 lets the system pick a free port; the returned URL is what update later fetches
        // from through AirDataConfig.getServerUrl.
        AirDataConfig.setServerUrl(mContext, mServer.start(0));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void newerDataIsStoredAndEqualVersionLeftAlone() throws Exception {
        String url = AirDataConfig.getServerUrl(mContext);
        // Precondition: nothing is stored yet, so the first update has no local version to compare
        // with.
        assertFalse(AirDataConfig.DstFile.VERSION.getFile(mContext).exists());

        assertEquals(FileUploader.Result.SUCCESS_UPDATE, FileUploader.update(mContext, url, 1));
        assertEquals(VERSION_2, read(AirDataConfig.DstFile.VERSION.getFile(mContext)));
        for (AirDataConfig.DstFile file : AirDataConfig.DstFile.values()) {
            // Every stored table must equal its served copy, with both read as UTF-8 text.
            assertEquals(read(new File(mServed, file.getFileName())), read(file.getFile(mContext)));
        }

        // The server's rules change but its version does not: the stored data stays.
        String storedRules = read(AirDataConfig.DstFile.RULE.getFile(mContext));
        // The served rule table becomes a single row of twelve zeros while the version text stays
        // the same.
        write(new File(mServed, AirDataConfig.DstFile.RULE.getFileName()), "0,0,0,0,0,0,0,0,0,0,0,0\n");
        // The served version equals the stored one, so the expected result is SUCCESS_NO_UPDATE
        // and the altered rules must not reach storage.
        assertEquals(FileUploader.Result.SUCCESS_NO_UPDATE, FileUploader.update(mContext, url, 2));
        assertEquals(storedRules, read(AirDataConfig.DstFile.RULE.getFile(mContext)));
    }

    @Test
    public void invalidDataIsRefused() throws Exception {
        // Makes the selection table malformed: its second row holds non-numeric fields.
        write(new File(mServed, AirDataConfig.DstFile.SELECTION.getFileName()), "1,0,0,0\nx,y\n");
        assertEquals(FileUploader.Result.FAILED, FileUploader.update(mContext, AirDataConfig.getServerUrl(mContext), 1));
        // The refused set leaves no version file behind, so the next check still sees no local
        // data.
        assertFalse(AirDataConfig.DstFile.VERSION.getFile(mContext).exists());
        mServer.stop();
        // With the server stopped the request cannot connect; the test expects FAILED here rather
        // than an exception.
        assertEquals(FileUploader.Result.FAILED, FileUploader.update(mContext, AirDataConfig.getServerUrl(mContext), 1));
    }

    /**
     * UTF-8 is used for writing and reading alike, so text comparisons are exact.
     */
    private static void write(File aFile, String aText) throws Exception {
        Files.write(aFile.toPath(), aText.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File aFile) throws Exception {
        return new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8);
    }
}
