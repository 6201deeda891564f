/*
 * Runs two custom views under Robolectric with a bare Application. On a fresh ScrollWebView,
 * checkFitInPage must fire the end callback once. A CheckableLinearLayout must pass its checked
 * state to a child CheckBox, and a click flips it only after checkbox mode is on.
 */
package com.dradania.watchplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ScrollWebView reports a page that fits as read to the end; CheckableLinearLayout checks its
 * children and toggles itself only in checkbox mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollWebViewTest {

    @Test
    public void pageThatFitsIsReadToTheEnd() {
        ScrollWebView view = new ScrollWebView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener count calls, since a captured local must
        // be effectively final.
        final int[] ends = new int[1];
        view.setOnScrollListener(new ScrollWebView.OnScrollListener() {
            @Override
            public void onScrollEnd() {
                ends[0]++;
            }

            @Override
            public void onScrollStop() {
            }
        });
        view.checkFitInPage();
        // The count must be exactly one, so the end is reported once per check.
        assertEquals(1, ends[0]);
    }

    @Test
    public void checkableLayoutChecksChildrenAndTogglesInCheckboxMode() {
        CheckableLinearLayout layout = new CheckableLinearLayout(RuntimeEnvironment.getApplication());
        CheckBox child = new CheckBox(RuntimeEnvironment.getApplication());
        layout.addView(child);
        layout.setChecked(true);
        assertTrue(child.isChecked());
        // A radio row stays checked when tapped: its owner decides.
        layout.performClick();
        assertTrue(layout.isChecked());
        // Once checkbox mode is on, the same click toggles the layout, and the unchecked state
        // reaches the child too.
        layout.setCheckboxMode(true);
        layout.performClick();
        assertFalse(layout.isChecked());
        assertFalse(child.isChecked());
    }
}
