/*
 * Drives MainActivity through its back-key steps and the Home key while a security manager turns
 * each System.exit into a counted exception. Back first hides the open settings sheet, then leaves
 * a singer's song list for the singer list, and then asks for a second press; a press after the 2
 * s window asks again, and one inside it exits. The Home broadcast exits at once. back swallows
 * the exception that an exit throws, so the test can go on counting.
 */
package com.belnolia.cookaraclient.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BackKeysTest {
    // refuses System.exit and counts the attempts (not instrumented: this package is, which would recurse)
    @DoNotInstrument
    private static class NoExit extends SecurityManager {
        /**
         * Static, so the test and the manager read the same count.
         */
        static final AtomicInteger exits = new AtomicInteger();

        /**
         * Allows every other permission, so the test runs as usual and the finally block can
         * remove this manager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            exits.incrementAndGet();
            // Throwing stops the exit, so the JVM that runs the test survives.
            throw new SecurityException("exit");
        }
    }

    // J21: back closes the sheet, then singer songs -> singers, then a double back within 2 s exits; Home exits
    @Test
    public void backStepsOutAndHomeExits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Installed only after setup, so activity start-up runs without it.
        System.setSecurityManager(new NoExit());
        AtomicInteger exits = NoExit.exits;
        try {
            BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottomSetting));
            main.findViewById(R.id.imageViewMore).performClick();
            Harness.waitFor("sheet open", 5000, () -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
            back(main);
            Harness.waitFor("sheet closed", 5000, () -> sheet.getState() == BottomSheetBehavior.STATE_HIDDEN);
            main.findViewById(R.id.imageViewSinger).performClick();
            ShadowLooper.idleMainLooper();
            // The singer fragment is reached through MainActivity's static field once its view
            // exists.
            ListView singers = MainActivity.singerFragment.getView().findViewById(R.id.recycleView);
            Harness.waitFor("singers", 5000, () -> singers.getChildCount() > 0);
            singers.performItemClick(singers.getChildAt(0), 0, 0);
            Harness.waitFor("singer songs", 5000, () -> MainActivity.fragmentNow == 6);
            back(main);
            ShadowLooper.idleMainLooper();
            // fragmentNow is 2 for the singer list, as the title check confirms, and 6 for a
            // singer's songs.
            assertEquals(2, MainActivity.fragmentNow);
            assertEquals("Singer", ((TextView) main.findViewById(R.id.TitleName)).getText().toString());
            back(main);
            assertEquals("Press back again to exit", Harness.latestToast());
            // Moves the clock 2.1 s, past the 2 s window, so the next back asks again instead of
            // exiting.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            back(main);
            assertEquals(0, exits.get());
            // This press falls inside the window opened by the one before, so it exits.
            back(main);
            assertEquals(1, exits.get());
            try {
                main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                // The receiver runs while the looper idles, so its SecurityException comes out
                // here.
                ShadowLooper.idleMainLooper();
            } catch (SecurityException expected) {
                // the exit the Home key attempts
            }
            assertEquals(2, exits.get());
        } finally {
            // Removed even when an assertion fails, so later tests can exit normally.
            System.setSecurityManager(null);
        }
    }

    private static void back(MainActivity main) {
        try {
            // Calls onKeyDown directly and skips the window's key dispatch.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            // the exit it attempts
        }
    }
}
