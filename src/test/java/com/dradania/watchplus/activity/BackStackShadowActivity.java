package com.dradania.watchplus.activity;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Gives Activity.onBackPressed its platform behaviour (pop the fragment back stack, finish only
 * when it is empty); Robolectric's own shadow always finishes (its issue 3256).
 */
@Implements(Activity.class)
public class BackStackShadowActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager manager = realActivity.getFragmentManager();
        if (manager.isStateSaved() || !manager.popBackStackImmediate()) {
            realActivity.finish();
        }
    }
}
