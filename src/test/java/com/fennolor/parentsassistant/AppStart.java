/*
 * Drives the app from its welcome activity through up to five activity hops, each found by polling
 * the current activity's next started intent while running the main looper, then dumps the last
 * screen. The stub servers, permissions and device id are set first because the activities read
 * them as they start. The final screen is reported as its class name, its visible texts in tree
 * order, and a PNG rendered from its decor view.
 */
package com.fennolor.parentsassistant;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.parentsassistant.fun.welcome.WelcomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: does the host's part (stub servers, a device id, granted permissions), runs the app from
 * App and its launcher, follows it to the screen it routes to, prints that screen's texts and writes target/start.png.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        // setup() runs create, start and resume and makes the window visible, so the screen lays
        // out and can start the next one.
        Activity screen = Robolectric.buildActivity(WelcomeMainActivity.class).setup().get();
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            // Waits up to 15 s per hop, idling the main looper to run posted work and sleeping 100
            // ms between polls so worker threads such as network calls can finish.
            for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(100);
                }
            }
            // Stops when nothing new starts or the intent names no component, since only a named
            // class can be built here.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The class is built with the started intent, so the next screen sees the same extras.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(decor);
        // The qualifiers make the window 360×640 dp at xhdpi, i.e. 720×1280 px, and native
        // graphics mode makes this draw real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped with all their children; TextView subclasses such
        // as buttons are printed too, and empty ones are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
