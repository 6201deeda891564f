package com.dradania.watchplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does, in Robolectric (README, "Start"); not a test. Run it alone:
 * {@code mvn test -Dtest=Start}. It launches the launcher activity, runs the main looper for a few
 * seconds while it starts each activity that the app asks for, then prints the views of the top
 * activity and writes a screenshot of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The activities started so far, the top one first. */
    private final Deque<Activity> mActivities = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ServiceHost.startGattClientService();
        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = shadowOf(application).getNextStartedActivity()) != null) {
                launch(next);
            }
            while (mActivities.size() > 1 && mActivities.peek().isFinishing()) {
                mActivities.pop();
            }
        }
        Activity top = mActivities.peek();
        System.out.println("Top activity: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** Creates and shows the activity that an intent names, as the activity manager would. */
    private void launch(Intent aIntent) throws ClassNotFoundException {
        if (aIntent.getComponent() == null) {
            System.out.println("Not an activity of this app: " + aIntent);
            return;
        }
        Class<? extends Activity> activityClass =
                Class.forName(aIntent.getComponent().getClassName()).asSubclass(Activity.class);
        mActivities.push(Robolectric.buildActivity(activityClass, aIntent).setup().get());
    }

    /** Prints the shown views with their ids and texts. */
    private static void print(View aView, String aIndent) {
        if (aView.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = aView.getId() > 0 && aView.getId() >>> 24 == 0x7f
                ? aView.getResources().getResourceEntryName(aView.getId()) : "";
        String text = aView instanceof TextView ? " \"" + ((TextView) aView).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(aIndent + aView.getClass().getSimpleName() + " " + id + text);
        }
        if (aView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aView;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), aIndent + "  ");
            }
        }
    }
}
