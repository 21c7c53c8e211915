/*
 * A single Robolectric test that renders the launcher's first frame to a PNG. It makes no
 * assertion, so it fails only if starting the server, building the activity, drawing or writing
 * throws.
 */
package com.miterix.ktconsultancy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.miterix.utils.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric (README: mvn -q test -Dtest=AppStart): starts the
 * stand-in server of stubs/ in-process, points AppConstant at it, launches the sign-in screen and
 * writes what it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer stub = new StubServer(Paths.get("stubs"), System.out);
        // The port that start reports is built into BASE_URL before any activity exists.
        // getService compares that value, so the first Retrofit built uses StubServer.
        AppConstant.BASE_URL = "http://127.0.0.1:" + stub.start(0) + "/";
        try {
            // setup runs create, start and resume, and visible attaches the window so the decor
            // view has a measured size to draw.
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
            // Runs work already posted to the main looper, such as layout, before the frame is
            // captured.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // With the xhdpi density of 2 from the qualifiers, the 360dp by 640dp screen gives a
            // bitmap of about 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The sign-in screen is in " + png.getAbsolutePath());
        } finally {
            // Stopping in finally releases the server even when drawing or writing fails.
            stub.stop();
        }
    }
}
