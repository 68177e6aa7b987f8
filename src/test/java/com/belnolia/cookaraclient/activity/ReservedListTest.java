/*
 * Covers the reserved list tab with orders from another client. Ana logs in, stops and adds three
 * songs with stamps a, b and c. The badge, the rows, pin and delete must follow the machine.
 * waitRows polls the app's rows and waitStamps polls the machine's stamp order; pro, list and row
 * read the fragment's view. The test then checks three more things: a selection made stale by a
 * refresh sends nothing, the timer created while the tab was hidden is cancelled, and removing the
 * fragment unregisters it from the event bus.
 */
package com.belnolia.cookaraclient.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.fragment.ProFragment;
import com.belnolia.machine.KaraokeMachine;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ReservedListTest {
    private MainActivity main;
    private KaraokeMachine machine;

    // J10: another phone's orders show with names and nickname; top and delete reach the machine; badge
    // counts; one refresh timer after a hidden resume; a removed tab leaves the event bus
    @Test
    public void reservedListShowsTopsAndDeletes() throws Exception {
        machine = Harness.machine("Bar");
        Harness.wifiConnected();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Harness.waitFor("db", 30000, () -> Cookara.DBStatus == 2);
        PrintWriter ana = new PrintWriter(new Socket("127.0.0.1", machine.port()).getOutputStream(), true);
        // print with explicit newlines and a single flush sends all five commands in one write.
        ana.print("LOGIN\t7\tAna\nSTOP\nADD\t1001\ta\nADD\t1002\tb\nADD\t1004\tc\n");
        ana.flush();
        TextView badge = main.findViewById(R.id.TextViewBagde);
        Harness.waitFor("badge 3", 15000, () -> badge.getVisibility() == View.VISIBLE && "3".contentEquals(badge.getText()));
        main.findViewById(R.id.imageViewProg).performClick();
        // Each row reads number, name and singer column, and the singer column holds the nickname
        // Ana. waitRows strips the leading 00 of the number.
        waitRows("1001 Harbor Lights Ana", "1002 Paper Moon Parade Ana", "1004 Northbound Train Ana");

        // Selecting row 2 (1004, stamp c) shows the action layout. Pinning it moves c to the front
        // of the machine's list.
        row(2).performClick();
        assertEquals(View.VISIBLE, pro(R.id.layout1).getVisibility());
        pro(R.id.imageMenu_stick).performClick();
        waitStamps("[c, a, b]");
        waitRows("1004 Northbound Train Ana", "1001 Harbor Lights Ana", "1002 Paper Moon Parade Ana");
        // After the pin, row 1 is 1001 with stamp a, so deleting it leaves c and b.
        row(1).performClick();
        pro(R.id.imageMenu_del).performClick();
        waitStamps("[c, b]");
        Harness.waitFor("badge 2", 15000, () -> "2".contentEquals(badge.getText()));
        // The deleted row is no longer chosen, so a second delete only toasts.
        pro(R.id.imageMenu_del).performClick();
        assertEquals("Choose a song first", Harness.latestToast());

        // stale selection: the chosen row is gone from a refreshed list -> nothing is sent
        waitRows("1004 Northbound Train Ana", "1002 Paper Moon Parade Ana");
        // Row 1 (1002) is chosen, then Ana deletes that very song. Once the list has refreshed to
        // one row, delete and pin must find nothing to send.
        row(1).performClick();
        ana.print("DEL\t1002\tb\n");
        ana.flush();
        waitRows("1004 Northbound Train Ana");
        pro(R.id.imageMenu_del).performClick();
        pro(R.id.imageMenu_stick).performClick();
        Thread.sleep(500);
        // DEL is counted twice: the app's one delete plus Ana's. FIRST stays at the single pin.
        assertEquals(2, machine.commandCount("DEL"));
        assertEquals(1, machine.commandCount("FIRST"));

        // resumed while hidden, then shown: the refresh timer of the hidden time is stopped
        main.findViewById(R.id.imageViewSong).performClick();
        // Pausing and resuming while the song tab is shown makes the reserved fragment resume
        // hidden and create its timer then.
        controller.pause().resume();
        Field timer = ProFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // The timer is read before the tab is shown again, so it is the one from the hidden time.
        Timer hiddenTimer = (Timer) timer.get(MainActivity.proFragment);
        main.findViewById(R.id.imageViewProg).performClick();
        ShadowLooper.idleMainLooper();
        try {
            // Timer.schedule throws IllegalStateException on a cancelled timer, so reaching fail
            // means the timer was never cancelled.
            hiddenTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer started while hidden still runs");
        } catch (IllegalStateException cancelled) {
        }
        // commitNow removes the fragment at once, so the event bus check sees it detached.
        main.getSupportFragmentManager().beginTransaction().remove(MainActivity.proFragment).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(MainActivity.proFragment));
        machine.stop();
    }

    private <T extends View> T pro(int id) {
        return MainActivity.proFragment.getView().findViewById(id);
    }

    private RecyclerView list() {
        return pro(R.id.recycleView_Pro);
    }

    private View row(int i) {
        return list().findViewHolderForAdapterPosition(i).itemView;
    }

    private void waitRows(String... rows) throws Exception {
        Harness.waitFor("rows " + String.join(",", rows), 15000, () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(i);
                // A missing holder gives false, so the wait polls again rather than failing.
                if (holder == null)
                    return false;
                // Stripping a leading 00 makes 001001 compare as 1001.
                shown.add(text(holder.itemView, R.id.textView_no).replaceFirst("^00", "") + " "
                        + text(holder.itemView, R.id.textView_SongName) + " " + text(holder.itemView, R.id.textView_SongSinger));
            }
            return shown.equals(java.util.Arrays.asList(rows));
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void waitStamps(String stamps) throws Exception {
        Harness.waitFor("machine list " + stamps, 5000, () -> {
            List<String> list = new ArrayList<>();
            for (KaraokeMachine.Entry entry : machine.reserved())
                list.add(entry.stamp);
            // The stamps are kept in machine order and printed as in "[c, a, b]".
            return list.toString().equals(stamps);
        });
    }
}
