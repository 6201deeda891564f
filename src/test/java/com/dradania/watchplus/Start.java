package com.dradania.watchplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.watchplus.stub.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, in Robolectric (README, "Start"); not a test. Run it alone:
 * {@code mvn test -Dtest=Start}. It launches the launcher activity, runs the main looper for a few
 * seconds while it starts each activity that the app asks for, then prints the views of the top
 * activity and writes a screenshot of its window to target/start.png. With {@code -Dwatch=EQB-500}
 * (a model as the watch advertises it) Bluetooth is on and the watch stand-in is in place first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        if (System.getProperty("watch") != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            WatchStandIn.install(System.getProperty("watch"));
        }
        AppHost host = AppHost.start();
        host.run(5000);
        Activity top = host.top();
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
