/*
 * Loads the app's resources under a plain Application, set by @Config, and checks them the way the
 * code reads them. String formats must take the caller's arguments, and styleable arrays must hold
 * given attributes at fixed indexes. View animations and property animators must inflate, and the
 * search menu must yield a SearchView. Each test stands alone; those that need a themed context
 * build a bare Activity.
 */
package com.dradania.watchplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.view.Menu;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Values, animations and the menu as the code uses them: format arguments, the views' raw
 * styleable indexes, view animations and property animators from res/anim.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceValuesTest {

    /**
     * These resources are shared by all tests and come from the plain Application configured
     * above.
     */
    private final Resources mResources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void formattedStringsTakeTheCallersArguments() {
        // This is an exact match: "1.5" must produce "1.5 seconds", so the format has one
        // placeholder and no other text around the number.
        assertEquals("1.5 seconds", mResources.getString(R.string.second_s, "1.5"));
        // Both dates must appear in the result; their order is not checked.
        assertTrue(mResources.getString(R.string.dst_setting_rule_format, "Mar 30", "Oct 26").contains("Mar 30"));
        assertTrue(mResources.getString(R.string.dst_setting_rule_format, "Mar 30", "Oct 26").contains("Oct 26"));
        assertTrue(mResources.getString(R.string.server_is_not_responding_err_message, "mail.example.com")
                .contains("mail.example.com"));
        // The text begins with a literal "<b>", so the markup is kept as characters in the string
        // rather than as resource styling.
        assertTrue(mResources.getString(R.string.help_clear_eqb_pairing_desc).startsWith("<b>"));
    }

    @Test
    public void styleableIndexesAreTheOnesTheViewsRead() {
        // Views read their attributes by raw index into these arrays. Each assertion pins one
        // attribute to the index a view uses, so reordering a declare-styleable breaks them.
        assertEquals(R.attr.clipHeight, R.styleable.ClipRectImageView[0]);
        assertEquals(R.attr.clipWidth, R.styleable.ClipRectImageView[3]);
        assertEquals(R.attr.clockIncludeFontPadding, R.styleable.EdfDigitalClockView[1]);
        assertEquals(R.attr.clockSecondTextSize, R.styleable.SheDigitalClockView[2]);
        assertEquals(R.attr.borderColorPart, R.styleable.SheColorSetBorder[1]);
        assertEquals(R.attr.imageBaseName, R.styleable.SheColorSetImageView[1]);
        // Here the generated index constant itself must be 2.
        assertEquals(2, R.styleable.SheColorSetTextView_textColorPart);
        assertEquals(R.attr.mapZeroLongitude, R.styleable.SheColorSetWorldMapView[3]);
    }

    @Test
    public void animationsLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int id : new int[] {R.anim.fade_in, R.anim.fade_out, R.anim.slide_in_up, R.anim.slide_in_down,
                R.anim.slide_out_up, R.anim.slide_out_down}) {
            // Each of the six view animations must last exactly activity_animation_time
            // milliseconds.
            assertEquals(mResources.getInteger(R.integer.activity_animation_time),
                    AnimationUtils.loadAnimation(activity, id).getDuration());
        }
        for (int id : new int[] {R.anim.obj_slide_in_left, R.anim.obj_slide_in_right, R.anim.obj_slide_out_left,
                R.anim.obj_slide_out_right}) {
            // Property animators are only required to inflate; their timing is not checked.
            Animator animator = AnimatorInflater.loadAnimator(activity, id);
            assertNotNull(animator);
        }
        // The intervals array must hold exactly three entries.
        assertEquals(3, mResources.getIntArray(R.array.intervals).length);
    }

    @Test
    public void searchMenuHasASearchView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A PopupMenu supplies a Menu and a MenuInflater without needing an action bar.
        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.action_menu_search, menu);
        assertTrue(menu.findItem(R.id.search_view).getActionView() instanceof SearchView);
    }
}
