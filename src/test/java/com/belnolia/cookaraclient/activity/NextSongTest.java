/*
 * Checks that taps on the main screen's next button are throttled. After login to the Harness
 * machine, the first tap sends NEXT and two taps 700 ms later send nothing. A tap after another
 * 900 ms sends the second NEXT.
 */
package com.belnolia.cookaraclient.activity;

import android.view.View;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NextSongTest {
    // J13: taps on the next button within 800 ms send one next-song command
    @Test
    public void nextButtonSendsOneCommandPer800ms() throws Exception {
        KaraokeMachine machine = Harness.machine("Bar");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor("login", 30000, () -> Cookara.LoginStatus == 1);
        View next = main.findViewById(R.id.imageViewNext);
        next.performClick();
        // Only 700 ms of main looper time passes, which is inside the 800 ms window, so the next
        // two taps must be dropped.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        next.performClick();
        next.performClick();
        // A real sleep gives the client's network side time to send any extra command before the
        // count is read.
        Thread.sleep(500);
        assertEquals(1, machine.commandCount("NEXT"));
        // The clock is now 1600 ms past the first tap and well past the window, so this tap must
        // be accepted.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        next.performClick();
        Harness.waitFor("second next", 5000, () -> machine.commandCount("NEXT") == 2);
        machine.stop();
    }
}
