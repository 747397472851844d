/*
 * Boots the app in Robolectric against the stub site, follows the launcher activity to the screen
 * it starts, lets that screen load, and saves a PNG of it. The test throws if the launcher
 * activity starts nothing within a second of virtual time.
 */
package com.alnetia.comic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app as its host would and writes target/main-screen.png (README: "Start the app"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        TestSupport.useStubServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> welcome = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(welcome, launcher).setup().get();
        // Advances the paused main looper's clock by one second, so delayed work the first
        // activity posted, such as starting the next screen, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(first).getNextStartedActivity();
        Class<? extends Activity> main = Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(main, next).setup().get();
        // Takes about two seconds of real time in 20 ms steps, idling the looper each time, so
        // results posted from background threads are applied before drawing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = screen.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/main-screen.png showing " + main.getSimpleName());
    }
}
