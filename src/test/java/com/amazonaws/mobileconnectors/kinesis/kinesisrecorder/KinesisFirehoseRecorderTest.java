package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The local recorder keeps saved records until submitted, then hands them to the stream's local
 * delivery file.
 */
public class KinesisFirehoseRecorderTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void savedRecordsAreDeliveredOnSubmit() throws Exception {
        File dir = mFolder.newFolder();
        AWSCredentialsProvider credentials = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials("id", "secret");
            }

            @Override
            public void refresh() {
            }
        };
        KinesisFirehoseRecorder recorder = new KinesisFirehoseRecorder(dir, Regions.US_WEST_2, credentials);
        recorder.saveRecord("{\n  \"a\": 1\n}", "stream");
        recorder.saveRecord("{\"b\": 2}", "stream");
        recorder.submitAllRecords();
        File delivered = new File(dir, "KinesisFirehoseRecorder/delivered_us-west-2_stream");
        assertEquals(Arrays.asList("{", "  \"a\": 1", "}", "{\"b\": 2}"),
                Files.readAllLines(delivered.toPath(), StandardCharsets.UTF_8));
        assertFalse(new File(dir, "KinesisFirehoseRecorder/pending").exists());
        // Nothing saved since: submitting again changes nothing.
        recorder.submitAllRecords();
        assertEquals(4, Files.readAllLines(delivered.toPath(), StandardCharsets.UTF_8).size());
    }
}
