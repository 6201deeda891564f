/*
 * Checks the phone finder's sound choice and the ringing that the watch's find-phone button
 * starts. TrackProvider plays the media store, answering the app's query for a picked track with
 * one titled row and serving its sound from a copy of the app's Simple.mp3 asset. The test picks
 * that track through the sound list's music menu item, checks it, and backs out so the phone
 * finder shows it. It then presses the watch's button, sees the alert screen ringing, and stops it
 * with the dialog's positive button, which returns to the top screen with the sound off.
 */
package com.dradania.watchplus.activity.edf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The phone finder's sound, and the watch's find-phone button ringing the phone until stopped. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFinderJobTest {

    /** The media store's part: one track, "Morning Bell", whose sound is the app's Simple.mp3. */
    public static class TrackProvider extends ContentProvider {
        /**
         * Returning true marks the provider as started, so Robolectric's create() can register it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Selection, arguments and sort order are ignored, so every query yields the same single
         * row; a null projection falls back to the ID and title columns.
         */
        @Override
        public Cursor query(Uri aUri, String[] aColumns, String aSelection, String[] aArgs, String aOrder) {
            String[] columns = aColumns != null ? aColumns : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.MediaColumns.TITLE.equals(columns[i]) ? "Morning Bell" : aUri.getLastPathSegment();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri aUri, String aMode) {
            // The mode is ignored: each open copies the asset into the cache again, replacing the
            // file left by an earlier open, and hands back a read-only descriptor.
            try (InputStream in = getContext().getAssets().open("Simple.mp3")) {
                File file = new File(getContext().getCacheDir(), "track.mp3");
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // The override may only throw FileNotFoundException, so a failed copy is rethrown
                // unchecked and fails the test.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri aUri) {
            // Matches the MP3 asset that openFile serves for any URI.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri aUri, ContentValues aValues) {
            // The write operations change nothing: insert gives no URI, and delete and update
            // report zero rows.
            return null;
        }

        @Override
        public int delete(Uri aUri, String aSelection, String[] aArgs) {
            return 0;
        }

        @Override
        public int update(Uri aUri, ContentValues aValues, String aSelection, String[] aArgs) {
            return 0;
        }
    }

    @Test
    public void findPhoneButtonRingsTheChosenSoundUntilStopped() throws Exception {
        WatchStandIn watch = WatchStandIn.install("EQB-500");
        AppHost host = EdfJobHost.connect(watch);
        // Opens the phone finder page, whose sound name before any choice is the built-in
        // "Simple".
        host.top().findViewById(R.id.layout_phone_finder).performClick();
        host.run(1000);
        assertEquals("Simple", ((TextView) host.top().findViewById(R.id.text_sound_name)).getText().toString());
        host.top().findViewById(R.id.layout_sound_list).performClick();
        host.run(1000);
        assertSame(EdfSoundListActivity.class, host.top().getClass());
        ListView sounds = (ListView) host.top().findViewById(R.id.list_sound);
        // Row 1 of the sound list is the built-in Simple sound, the one shown on the phone finder
        // page.
        CheckedTextView row = (CheckedTextView) sounds.getAdapter().getView(1, null, sounds)
                .findViewById(R.id.checked_sound_name);
        assertEquals("Simple", row.getText().toString());

        // A track picked from the media picker, then checked, is the phone finder's sound.
        ProviderInfo media = new ProviderInfo();
        media.authority = "media.test";
        // Registers TrackProvider under the authority of the URI returned at the pick, so the
        // app's query and open for that track reach it.
        Robolectric.buildContentProvider(TrackProvider.class).create(media);
        // The music menu item is clicked by its id, which is the drawable resource's id.
        shadowOf(host.top()).clickMenuItem(R.drawable.edf_btn_music);
        ShadowActivity.IntentForResult pick = shadowOf(host.top()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the pick result to the same sound list activity, as the media picker would,
        // with the track's content URI.
        shadowOf(host.top()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media.test/audio/7")));
        // The picked track appears at position 3, titled from TrackProvider's query.
        CheckedTextView track = (CheckedTextView) sounds.getAdapter().getView(3, null, sounds)
                .findViewById(R.id.checked_sound_name);
        assertEquals("Morning Bell", track.getText().toString());
        // Checking the row at position 3, with id 3, makes it the chosen sound; backing out then
        // shows it on the phone finder page.
        sounds.performItemClick(track, 3, 3);
        host.top().onBackPressed();
        host.run(1000);
        assertEquals("Morning Bell", ((TextView) host.top().findViewById(R.id.text_sound_name)).getText().toString());
        host.top().onBackPressed();
        host.run(1000);

        watch.pressFindPhoneButton();
        EdfJobHost.run(host, 2000);
        assertSame(FindMeAlertActivity.class, host.top().getClass());
        FindMeHandler findMe = ((GshockplusApplicationBase) host.top().getApplication()).getFindMeHandler();
        // isPlaysoud is true while the find-me alert is ringing.
        assertTrue(findMe.isPlaysoud());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
        assertFalse(findMe.isPlaysoud());
        assertSame(EdfTopActivity.class, host.top().getClass());
    }
}
