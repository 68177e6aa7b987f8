/*
 * Drives HomeActivity's menu and back-key handling on Robolectric's paused main looper, where time
 * only moves when the test idles it. The helpers walk the view tree to find the boom menu buttons
 * and advance the looper clock. A security manager turns System.exit into a SecurityException, so
 * an exit can be seen without stopping the JVM. The single test checks the button labels and
 * colours, the 600 ms delay before a screen opens, the menu returning after a restart, and the
 * press-back-twice exit.
 */
package com.belnolia.cookaraclient.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Expected circle colours, in the same order as the six buttons.
     */
    private static final int[] COLORS = {R.color.homeMenuColor1, R.color.homeMenuColor2, R.color.homeMenuColor3,
            R.color.homeMenuColor4, R.color.homeMenuColor5, R.color.homeMenuColor6};

    /**
     * Depth-first walk of the view tree, so buttons are collected in child order; a button's own
     * children are not searched.
     */
    private static void collect(View view, List<TextOutsideCircleButton> found) {
        if (view instanceof TextOutsideCircleButton) {
            found.add((TextOutsideCircleButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * DoNotInstrument keeps Robolectric from rewriting this class; checkPermission allows
     * everything so that only exit is blocked.
     */
    @DoNotInstrument
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing here stops System.exit before it runs and lets the test catch the exit.
            throw new SecurityException();
        }
    }

    private static void idle(long ms) {
        // Advances the paused looper clock by ms, running the tasks posted for that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static List<TextOutsideCircleButton> menu(HomeActivity home) {
        // Running pending tasks first lets the menu finish building before the tree is searched.
        ShadowLooper.idleMainLooper();
        List<TextOutsideCircleButton> found = new ArrayList<>();
        collect(home.getWindow().getDecorView(), found);
        return found;
    }

    // J1: the menu pops with six labelled, coloured buttons; they open MainActivity / SettingActivity
    // 600 ms after the tap; a restart pops it again; back hints, a second back within 2 s exits;
    // volume keys keep their own action.
    @Test
    public void menuOpensScreensAndDoubleBackExits() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        // The welcome animation is set during create, so it is checked before the activity is made
        // visible.
        assertNotNull(home.findViewById(R.id.image_welcome).getAnimation());
        controller.start().resume().visible();
        List<TextOutsideCircleButton> buttons = menu(home);
        String[] labels = {"Reserve", "Title", "Song", "Favorite", "Record", "Setting"};
        assertEquals(6, buttons.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(labels[i], ((TextView) buttons.get(i).getChildAt(1)).getText().toString());
            // Child 0 of each button is the circle and child 1 is the label, as the casts here
            // require.
            GradientDrawable circle = (GradientDrawable) buttons.get(i).getChildAt(0).getBackground();
            assertEquals(home.getColor(COLORS[i]), circle.getColor().getDefaultColor());
        }

        // The tap time is read first, so the idle below stops 590 ms after the tap, 10 ms short of
        // the delay; the next 20 ms cross it.
        long tap = SystemClock.uptimeMillis();
        buttons.get(2).performClick();
        idle(tap + 590 - SystemClock.uptimeMillis());
        assertNull(shadowOf(home).getNextStartedActivity());
        idle(20);
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Song is the third button and opens MainActivity with type 3.
        assertEquals(3, main.getIntExtra("type", 0));
        // Once a screen has opened, the menu is gone.
        assertTrue(menu(home).isEmpty());

        // A restart must pop the menu again with all six buttons.
        controller.pause().stop().restart().start().resume();
        buttons = menu(home);
        assertEquals(6, buttons.size());
        buttons.get(5).performClick();
        // 610 ms is just past the 600 ms delay for the Setting button.
        idle(610);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Three idle seconds let any earlier back-press window lapse before the key checks.
        idle(3000);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // The exit guard is in place during the volume keys, so a wrong exit would throw here
        // instead of ending the test run.
        System.setSecurityManager(new NoExit());
        try { // volume keys are not back: two in a row do not exit
            home.dispatchKeyEvent(volume);
            home.dispatchKeyEvent(volume);
        } finally {
            System.setSecurityManager(null);
        }
        assertFalse(home.isFinishing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the hint toast.
        home.dispatchKeyEvent(back);
        assertEquals(home.getString(R.string.backHint), Harness.latestToast());
        // 1.5 s is still inside the 2 s window, so the next back must exit; the catch shows
        // System.exit was reached while the activity was finishing.
        idle(1500);
        System.setSecurityManager(new NoExit());
        try {
            home.dispatchKeyEvent(back);
            fail("no exit on the second back");
        } catch (SecurityException expected) {
            assertTrue(home.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
