package com.dradania.watchplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;

import com.dradania.gshockplus.application.PrivacySettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The activity manager's part, which Robolectric leaves to the caller: starts the app from its
 * launcher intent, and while the main looper runs, creates each activity that the app starts and
 * hands the result of one started for a result back to the activity that asked.
 */
public final class AppHost {

    /** The activities started so far, the top one first. */
    private final Deque<ActivityController<? extends Activity>> mActivities = new ArrayDeque<>();
    /** The request code of each activity started for a result, until it hands its result back. */
    private final Map<Activity, Integer> mRequestCodes = new HashMap<>();

    /**
     * Creates GattClientService (see ServiceHost) and launches the launcher activity.
     *
     * @return the host
     */
    public static AppHost start() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        ServiceHost.startGattClientService();
        AppHost host = new AppHost();
        host.launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        return host;
    }

    /** Stores the user's consent to the privacy notice, as its screen does: reads, then sets. */
    public static void agreeToPrivacyNotice() {
        PrivacySettings.Settings settings = PrivacySettings.getSettings(RuntimeEnvironment.getApplication());
        settings.mMandatory = true;
        PrivacySettings.setSettings(ServiceHost.startGattClientService(), settings, aResult -> { });
    }

    /** Creates and shows the activity that an intent names. */
    public void launch(Intent aIntent) throws ClassNotFoundException {
        if (aIntent.getComponent() == null) {
            System.out.println("Not an activity of this app: " + aIntent);
            return;
        }
        Class<? extends Activity> activityClass =
                Class.forName(aIntent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!mActivities.isEmpty() && !top().isFinishing()) {
            mActivities.peek().windowFocusChanged(false).pause().stop();
        }
        // The window manager's part: the new window gets the focus.
        mActivities.push(Robolectric.buildActivity(activityClass, aIntent).setup().windowFocusChanged(true));
    }

    /** Runs the main looper for the given time, starting the activities that the app asks for. */
    public void run(long aMillis) throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        for (long time = 0; time < aMillis; time += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = shadowOf(application).getNextStartedActivity()) != null) {
                // Every start is also logged with its request code (-1 without a result).
                ShadowActivity.IntentForResult request;
                while ((request = shadowOf(application).getNextStartedActivityForResult()) != null) {
                    if (request.intent == next) {
                        break;
                    }
                }
                Activity caller = mActivities.isEmpty() ? null : top();
                launch(next);
                if (request != null && request.requestCode >= 0 && top() != caller) {
                    mRequestCodes.put(top(), request.requestCode);
                }
            }
            while (mActivities.size() > 1 && top().isFinishing()) {
                Activity done = mActivities.pop().pause().stop().destroy().get();
                Integer requestCode = mRequestCodes.remove(done);
                if (!top().isFinishing()) {
                    // As Android does: the caller restarts, gets the result, then resumes.
                    mActivities.peek().restart();
                    if (requestCode != null) {
                        shadowOf(top()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(),
                                shadowOf(done).getResultIntent());
                    }
                    mActivities.peek().resume().windowFocusChanged(true);
                }
            }
        }
    }

    /** @return the activity on top */
    public Activity top() {
        return mActivities.peek().get();
    }

    /** @return the fragment shown in the top activity's fragment_container */
    public Fragment fragment() {
        return top().getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
