package com.dradania.watchplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every layout in res/layout inflates: each R.layout field is inflated into a FrameLayout parent
 * with an Activity context that wears the app theme. A plain Application keeps the app's services
 * out of it; the layouts need nothing from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutInflationTest {

    private Activity mActivity;
    private LayoutInflater mInflater;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mActivity.setTheme(R.style.AppTheme);
        // <fragment> tags would start the named fragment, which wants its own host activity; here
        // they become plain frames with the same id (the fragments' layouts are inflated on their own).
        mInflater = LayoutInflater.from(mActivity).cloneInContext(mActivity);
        mInflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View aParent, String aName, Context aContext, AttributeSet aAttrs) {
                return onCreateView(aName, aContext, aAttrs);
            }

            @Override
            public View onCreateView(String aName, Context aContext, AttributeSet aAttrs) {
                return "fragment".equals(aName) ? new FrameLayout(aContext, aAttrs) : null;
            }
        });
    }

    @Test
    public void everyLayoutInflates() throws IllegalAccessException {
        // R.layout also holds the libraries' layouts (aapt merges their res): keep the app's own.
        String[] files = new File("src/main/res/layout").list();
        assertNotNull("src/main/res/layout", files);
        List<String> own = Arrays.asList(files);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class
                    || !own.contains(field.getName() + ".xml")) {
                continue;
            }
            count++;
            FrameLayout parent = new FrameLayout(mActivity);
            try {
                View view = mInflater.inflate(field.getInt(null), parent, false);
                assertNotNull(field.getName(), view);
                parent.addView(view);
            } catch (RuntimeException | LinkageError e) {
                Throwable cause = e;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        assertTrue(failures.size() + " layouts failed:\n" + String.join("\n", failures), failures.isEmpty());
        assertEquals("layouts", own.size(), count);
    }

    @Test
    public void viewsTheCodeCastsHaveTheirClasses() {
        View guide = mInflater.inflate(R.layout.edf_activity_guide_eqb900, new FrameLayout(mActivity), false);
        assertTrue(guide.findViewById(R.id.radio_edf_guide_mode) instanceof com.dradania.watchplus.view.RadioGroupLayout);
        assertNotNull(guide.findViewById(R.id.radio_button_edf_guide_timer));
        View guide500 = mInflater.inflate(R.layout.edf_activity_guide_eqb, new FrameLayout(mActivity), false);
        // EQB-500 has no timer, and the guide steps from stopwatch to alarm when the button is absent
        assertEquals(null, guide500.findViewById(R.id.radio_button_edf_guide_timer));

        View face = mInflater.inflate(R.layout.edf_fragment_watchface_eqb800, new FrameLayout(mActivity), false);
        assertTrue(face.findViewById(R.id.layout_watch_base) instanceof com.dradania.watchplus.view.WatchFaceLayout);

        View row = mInflater.inflate(R.layout.edf_city_list_item, new FrameLayout(mActivity), false);
        // CityListAdapter reuses a row only when its id is the layout's id
        assertEquals(R.layout.edf_city_list_item, row.getId());
    }
}
