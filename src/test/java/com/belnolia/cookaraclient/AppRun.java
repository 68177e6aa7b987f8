package com.belnolia.cookaraclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belnolia.cookaraclient.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, with Robolectric as the host: the launcher's intent, Wi-Fi
 * connected, the clock moving in real time. Not a test: run it with
 * mvn -B test -Dtest=AppRun -Dapp.seconds=60 -Dapp.taps=Song -Dcookara.hosts=127.0.0.1
 * It logs to stdout and writes the screen to target/screens/ every 3 s; app.taps names home menu
 * labels to tap, one every 3 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Harness.wifiConnected();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        String[] taps = System.getProperty("app.taps", "").split(",");
        int seconds = Integer.getInteger("app.seconds", 30), tap = 0;
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int tick = 0; tick < seconds * 10; tick++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            }
            if (tick % 30 == 29) {
                View decor = activity.getWindow().getDecorView();
                if (decor.getWidth() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                    decor.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("screen%03d.png", tick / 10)))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                if (tap < taps.length && !taps[tap].isEmpty()) {
                    View label = Harness.findText(decor, taps[tap++]);
                    if (label != null) {
                        ((View) label.getParent()).performClick();
                    }
                }
            }
        }
    }
}
