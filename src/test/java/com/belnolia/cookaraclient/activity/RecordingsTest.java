/*
 * Checks the Record tab against a machine that holds recordings. Rows show a running number and
 * the name the machine gives each recording, such as rec_1_Harbor Lights. A recording added while
 * the tab is open appears on a later refresh. A tap on a row makes the machine play that recording
 * by name.
 */
package com.belnolia.cookaraclient.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * This is set after the Record tab's view exists. rows() reads it on every poll.
     */
    private RecyclerView list;

    // J11: the machine's recordings numbered on the Record tab, a new one appears, a tap plays it
    @Test
    public void recordingsAreListedRefreshedAndPlayed() throws Exception {
        KaraokeMachine machine = Harness.machine("Bar");
        machine.addRecording("Harbor Lights");
        machine.addRecording("Slow River");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor("db", 30000, () -> Cookara.DBStatus == 2);
        main.findViewById(R.id.imageViewRecord).performClick();
        // Pending main-thread work is drained so the record fragment's view exists before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        list = MainActivity.recordFragment.getView().findViewById(R.id.recycleView_record);
        // Two recordings read "1 rec_1_Harbor Lights|2 rec_2_Slow River|", with each row ending in
        // a bar.
        Harness.waitFor("two recordings", 20000, () -> rows().equals("1 rec_1_Harbor Lights|2 rec_2_Slow River|"));
        machine.addRecording("Golden Hour");
        Harness.waitFor("third recording", 20000, () -> rows().endsWith("|3 rec_3_Golden Hour|"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Harness.waitFor("recording plays", 5000, () -> machine.playingName().equals("rec_2_Slow River"));
        // A recording is played by name, so the machine's song index stays 0.
        assertEquals(0, machine.playingIndex());
        machine.stop();
    }

    private String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row that is not laid out yet has no holder. Returning "" makes the wait poll again
            // instead of throwing.
            if (holder == null)
                return "";
            rows.append(((TextView) holder.itemView.findViewById(R.id.textView_no)).getText()).append(' ')
                    .append(((TextView) holder.itemView.findViewById(R.id.textView_SongName)).getText()).append('|');
        }
        return rows.toString();
    }
}
