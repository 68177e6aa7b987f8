/*
 * Drives the player popup from the CD icon against a restarted machine, after another client logs
 * in and plays song 1001. It checks the song name and lyric, and the three mixer bars in both
 * directions. It checks key and tempo limits and counts, then play, pause, stop, next and skip,
 * and finally that dropped connections close the popup and block reopening. slide and tap act on
 * the shared pop field, and tap advances the clock 900 ms before each click.
 */
package com.belnolia.cookaraclient.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.view.VerticalSeekBar;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * This is set once the popup opens. text, bar and tap all look up ids in it, so they can only
     * be used after that.
     */
    private View pop;
    private KaraokeMachine machine;

    // J12: the player popup shows the song and drives the machine; key and tempo stay within -6..6
    @Test
    public void playerPopupControlsTheMachine() throws Exception {
        machine = Harness.machine("Bar");
        machine.stop();
        machine = KaraokeMachine.start("127.0.0.1", machine.port(), "Bar", 600);
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cd = main.findViewById(R.id.imageViewCD);
        Harness.waitFor("db", 30000, () -> Cookara.DBStatus == 2);
        // A second client logs in and starts song 1001, so the popup has a song and lyrics to
        // show.
        PrintWriter ana = new PrintWriter(new Socket("127.0.0.1", machine.port()).getOutputStream(), true);
        ana.println("LOGIN\t7\tAna\nPLAY\t1001");
        cd.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        pop = popup.getContentView();
        Harness.waitFor("song and lyrics", 15000, () -> "Harbor Lights".contentEquals(text(R.id.textView_SongName))
                && Harness.findText(pop, "Across the water, wide and free") != null);

        slide(R.id.vSeekBarMusic, 75);
        slide(R.id.vSeekBarMic, 30);
        slide(R.id.vSeekBarEcho, 10);
        Harness.waitFor("mixer", 5000, () -> machine.volume() == 75 && machine.mic(1) == 30 && machine.echo() == 10);
        ana.println("SETVOL\t33\nSETECHO\t20");
        // This checks the reverse direction: values set by the other client must move the app's
        // bars.
        Harness.waitFor("bars follow", 15000, () -> bar(R.id.vSeekBarMusic).getProgress() == 33 && bar(R.id.vSeekBarEcho).getProgress() == 20);

        // Seven taps up stop at 6. The tap on the key value returns it to 0, so seven taps down
        // then stop at -6.
        tap(R.id.tvPorKeyUp, 7);
        assertEquals("6", text(R.id.tvPorKey));
        tap(R.id.tvPorKey, 1);
        tap(R.id.tvPorKeyDown, 7);
        assertEquals("-6", text(R.id.tvPorKey));
        tap(R.id.tvPorTempoDown, 1);
        assertEquals("-1", text(R.id.tvPorTempo));
        // One tempo step down shows -1 and gives the machine 1033, so one step is 33 around 1000.
        Harness.waitFor("key -6, tempo slower", 5000, () -> machine.key() == -6 && machine.tempo() == 1033);
        // There are 15 taps but 13 SETKEY commands: 6 going up, 1 reset and 6 going down. The tap
        // that hits each limit sends nothing.
        assertEquals(13, machine.commandCount("SETKEY"));
        // an MK8168 machine counts its key 0-100 in steps of 10, shown as value/8 - 6: 0 up shows -5
        tap(R.id.tvPorKey, 1);
        // The key is back at 0 before the MK8168 scale is tried.
        Harness.waitFor("key 0", 5000, () -> CooKaraClientLib.GetKey() == 0);
        Field version = MainActivity.class.getDeclaredField("DB_VERSION");
        version.setAccessible(true);
        version.set(main, "MK8168");
        tap(R.id.tvPorKeyUp, 1);
        assertEquals("-5", text(R.id.tvPorKey));
        // DB_VERSION is cleared again, so the tempo steps below use the normal scale.
        version.set(main, "");
        tap(R.id.tvPorTempo, 1);
        tap(R.id.tvPorTempoUp, 7);
        assertEquals("6", text(R.id.tvPorTempo));
        // Six steps up give 1000 - 6 * 33 = 802. The SETTEMPO count is the earlier step down, the
        // reset and six steps up; the seventh is at the limit.
        Harness.waitFor("tempo +6", 5000, () -> machine.tempo() == 1000 - 6 * 33);
        assertEquals(8, machine.commandCount("SETTEMPO"));

        // After the melody tap, the paused state is checked together with the machine's vocal flag
        // being off.
        tap(R.id.tvPorMelody, 1);
        tap(R.id.playpausebutton, 1);
        Harness.waitFor("paused", 5000, () -> machine.playState().equals("Pause") && !machine.vocal());
        tap(R.id.playpausebutton, 1);
        Harness.waitFor("playing", 5000, () -> machine.playState().equals("Playing"));
        tap(R.id.stopbutton, 1);
        Harness.waitFor("stopped", 5000, () -> machine.playState().equals("Stopped"));
        tap(R.id.nextbutton, 1);
        tap(R.id.tvPorSkip, 1);
        Harness.waitFor("next and skip", 5000, () -> machine.commandCount("NEXT") == 1 && machine.commandCount("SKIP") == 1);
        // Dropping connections ends the session from the machine's side. The popup must close by
        // itself, and a new CD tap only toasts.
        machine.dropConnections();
        Harness.waitFor("popup closed", 10000, () -> !popup.isShowing());
        cd.performClick();
        assertEquals("Not connected", Harness.latestToast());
        assertFalse(popup.isShowing());
        machine.stop();
    }

    private CharSequence text(int id) {
        return ((TextView) pop.findViewById(id)).getText();
    }

    private VerticalSeekBar bar(int id) {
        return pop.findViewById(id);
    }

    // a drag on the bar to the given level; only the release sends it
    private void slide(int id, int level) {
        VerticalSeekBar bar = bar(id);
        // The bar gets a 20 by 100 px layout, so touch y coordinates span the range 0 to 100.
        bar.layout(0, 0, 20, 100);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        // The release is at y = 100 - level. For level 75, the finger lifts at y 25.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - level, 0));
    }

    // taps a button, moving the clock past the 800 ms guard first
    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
            pop.findViewById(id).performClick();
        }
    }
}
