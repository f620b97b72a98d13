/*
 * Walks the app from its launch intent through up to five screens, each built and set up by
 * Robolectric, printing its class and drawing its window into a PNG under target/screens. Each
 * pass takes the next activity the previous screen started, so the walk ends early once a screen
 * starts nothing.
 */
package com.seldato.blood;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The app's start: launches the manifest's launcher activity as Android would, follows the screens it opens,
 *  prints each one's class and saves a picture of it under target/screens. Run: mvn test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 0; intent != null && i < 5; i++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Advances the main looper's clock by three seconds, so tasks posted with a delay up
            // to that long run before the capture and can start the next screen.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            System.out.println("screen: " + activity.getClass().getName());
            save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
            // Takes the next recorded activity start; null ends the walk.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void save(View view, String name) throws Exception {
        // Each side is clamped to at least one pixel because Bitmap.createBitmap rejects a zero
        // width or height, which a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by simple class name, so a screen seen twice overwrites its earlier
        // picture.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
