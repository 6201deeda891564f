// Stand-in for com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder
// (aws-android-sdk-kinesis is not served). Plain and local: records are kept in a file under the
// given directory and "submitted" into a local delivery file per stream; nothing leaves the
// machine.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * Saves records for Kinesis Data Firehose streams on disk and submits them in a batch.
 */
public class KinesisFirehoseRecorder {
    private static final String DIR_NAME = "KinesisFirehoseRecorder";
    private static final String PENDING_FILE = "pending";

    private final File mDirectory;
    private final Regions mRegion;

    /**
     * Records are stored under aDirectory; the region and credentials would address the service.
     */
    public KinesisFirehoseRecorder(File aDirectory, Regions aRegion, AWSCredentialsProvider aCredentialsProvider) {
        if (aDirectory == null || aRegion == null || aCredentialsProvider == null) {
            throw new IllegalArgumentException("directory, region and credentials are required");
        }
        mDirectory = new File(aDirectory, DIR_NAME);
        mRegion = aRegion;
    }

    /** Saves one record for a stream until the next submitAllRecords. */
    public void saveRecord(String aData, String aStreamName) {
        saveRecord(aData.getBytes(StandardCharsets.UTF_8), aStreamName);
    }

    /** Saves one record for a stream until the next submitAllRecords. */
    public synchronized void saveRecord(byte[] aData, String aStreamName) {
        if (aStreamName == null || aStreamName.isEmpty()) {
            throw new IllegalArgumentException("stream name is required");
        }
        String line = aStreamName + " " + Base64.getEncoder().encodeToString(aData) + "\n";
        append(new File(mDirectory, PENDING_FILE), line);
    }

    /**
     * Hands every saved record to its stream (here: a local delivery file per region and stream)
     * and removes it from the saved ones.
     */
    public synchronized void submitAllRecords() {
        File pending = new File(mDirectory, PENDING_FILE);
        if (!pending.exists()) {
            return;
        }
        try {
            List<String> lines = Files.readAllLines(pending.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                int space = line.indexOf(' ');
                if (space <= 0) {
                    continue;
                }
                String record = new String(Base64.getDecoder().decode(line.substring(space + 1)), StandardCharsets.UTF_8);
                append(new File(mDirectory, "delivered_" + mRegion.getName() + "_" + line.substring(0, space)), record + "\n");
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new AmazonClientException("submit failed: " + e.getMessage(), e);
        }
        if (!pending.delete()) {
            throw new AmazonClientException("cannot clear saved records");
        }
    }

    private static void append(File aFile, String aText) {
        File dir = aFile.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new AmazonClientException("cannot create " + dir);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(aFile, true), StandardCharsets.UTF_8)) {
            writer.write(aText);
        } catch (IOException e) {
            throw new AmazonClientException("cannot write " + aFile + ": " + e.getMessage(), e);
        }
    }
}
