package com.dradania.gshockplus.phonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own sounds come from the top of the assets, named after their files; a stored sound
 * that can no longer be opened has no name, so the screens show the default title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneFinderSoundPlayerTest {

    @Test
    public void assetSoundsAreListedAndNamed() {
        Context context = RuntimeEnvironment.getApplication();
        PhoneFinderSoundPlayer player = new PhoneFinderSoundPlayer(context, context.getAssets());

        // The default sound of the app's configuration.
        assertTrue(player.getSoundList().contains("Simple.mp3"));
        assertEquals("Simple", PhoneFinderSoundPlayer.getSoundName(context, "Simple.mp3", true));

        assertEquals("", PhoneFinderSoundPlayer.getSoundName(context, "Removed.mp3", true));
        assertEquals("", PhoneFinderSoundPlayer.getSoundName(context, "content://media/external/audio/media/999", true));
        assertEquals("", PhoneFinderSoundPlayer.getSoundName(context, null, false));
        player.release();
    }
}
