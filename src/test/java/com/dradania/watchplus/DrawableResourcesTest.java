/*
 * Checks that the drawables the app looks up by names built at run time resolve and load. Each of
 * the colour sets sh1 to sh4 must have every sampled image decodable and its check drawable as a
 * StateListDrawable. The views' casts must hold: nine-patch balloons, layer-list seekbars with a
 * progress layer, and state-list buttons. The watch-hand and map-marker bitmaps must have the
 * sizes the drawing code relies on. The helpers id and decode fail the test themselves when a name
 * is missing or a bitmap will not load, so each test only names what it expects.
 */
package com.dradania.watchplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The drawables of res/drawable as the code loads them: names built at run time for getIdentifier,
 * and the Drawable types and bitmap shapes the views expect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableResourcesTest {

    /**
     * The colour-set suffixes. Every name built below is checked once per set, so a set added here
     * must bring all of those drawables with it.
     */
    private static final String[] SETS = {"sh1", "sh2", "sh3", "sh4"};

    /** Base names the code hands to SheColorSetImageView.setResourceBaseName (a sample). */
    private static final String[] IMAGE_BASES = {
        "sheen_barbutton_back", "sheen_barbutton_close", "sheen_button_backward_3",
        "sheen_button_forward_1", "sheen_icon_battery_0", "sheen_icon_battery_5",
        "sheen_home_preview_android", "sheen_home_preview_android_ch",
        "sheen_adjust_hometime_bar_second", "sheen_adjust_24_dial_active_shb200",
        "sheen_adjust_worldtime_bar_hour_active_shb200", "sheen_adjust_hometime_date_background",
    };

    private final Resources mResources = RuntimeEnvironment.getApplication().getResources();

    /**
     * getIdentifier returns 0 when the package has no drawable of that name. The assertion turns
     * this into a failure that names the resource, such as "drawable/sheen_sh1_check".
     */
    private int id(String aName) {
        int id = mResources.getIdentifier(aName, "drawable", "com.dradania.watchplus");
        assertNotEquals("drawable/" + aName, 0, id);
        return id;
    }

    /**
     * inScaled false keeps the bitmap at the file's own pixel size instead of scaling it to the
     * screen density, so the widths and heights asserted in the last test are the image's own.
     */
    private Bitmap decode(String aName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mResources, id(aName), options);
        assertNotNull("bitmap " + aName, bitmap);
        return bitmap;
    }

    @Test
    public void colourSetImagesExistForEverySet() {
        // With 4 sets and 12 bases, this loop decodes 48 images and loads 4 check drawables.
        for (String set : SETS) {
            for (String base : IMAGE_BASES) {
                decode(base + "_" + set);
            }
            // SheColorSetCheckBox: "sheen_" + set + "_" + buttonBaseName
            assertTrue(mResources.getDrawable(id("sheen_" + set + "_check"), null)
                    instanceof StateListDrawable);
        }
    }

    @Test
    public void viewsGetTheDrawableTypesTheyCastTo() {
        for (String set : SETS) {
            assertTrue(mResources.getDrawable(id("sheen_figure_balloon_background_map_" + set),
                    null) instanceof NinePatchDrawable);
            Drawable seekbar = mResources.getDrawable(id("sheen_" + set + "_seekbar"), null);
            // The cast throws ClassCastException if the seekbar is not a layer list, which also
            // fails the test. findDrawableByLayerId gives null when no layer carries
            // android.R.id.progress.
            assertNotNull(((LayerDrawable) seekbar).findDrawableByLayerId(android.R.id.progress));
            assertTrue(mResources.getDrawable(id("sheen_" + set + "_btn_radio"), null)
                    instanceof StateListDrawable);
        }
        // These two drawables have no colour-set variant, so they are checked once, outside the
        // loop.
        assertTrue(mResources.getDrawable(id("edf_btn_alarm_stated"), null)
                instanceof StateListDrawable);
        assertTrue(mResources.getDrawable(id("cmn_button_background"), null)
                instanceof StateListDrawable);
        decode("launchericon");
    }

    @Test
    public void watchPartsAreSquaresTurnedAboutTheirCentre() {
        Bitmap hand = decode("eqb800_watchface_hand_main_h_blue");
        Bitmap gage = decode("eqb800_watchface_gage_hour_minute");
        assertEquals(hand.getWidth(), hand.getHeight());
        // The gauge must match the hand's width so that the two squares, drawn one over the other,
        // share the same centre.
        assertEquals(gage.getWidth(), hand.getWidth());
        // the hand leaves the centre towards 12 o'clock: painted above, clear below its tail
        int c = hand.getWidth() / 2;
        // Shifting by 24 without sign keeps only the alpha byte of the ARGB pixel. For a width of
        // 200, c is 100, so pixel (100, 50) must be painted and pixel (100, 150) fully
        // transparent.
        assertNotEquals(0, hand.getPixel(c, c / 2) >>> 24);
        assertEquals(0, hand.getPixel(c, c + c / 2) >>> 24);
        // SheWorldMapView draws the pin 30 x 50 and its base 30 x 20
        assertEquals(50, decode("sheen_figure_map_marker_sh2").getHeight());
        // Heights are compared in file pixels, which is why decode turns off scaling.
        assertEquals(20, decode("sheen_figure_map_marker_base_sh2").getHeight());
    }
}
