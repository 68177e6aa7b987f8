/*
 * Checks that the main bar follows what the machine plays even when another client starts it. A
 * second socket logs in as Ana and sends PLAY 1004, and the bar must show the song name and its
 * lyric line. After STOP, both fields must be blank.
 */
package com.belnolia.cookaraclient.activity;

import android.widget.TextView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    // J15: the main bar shows the machine's song and lyric line while it plays, blank once stopped
    @Test
    public void barShowsSongAndLyricWhilePlaying() throws Exception {
        KaraokeMachine machine = Harness.machine("Bar");
        // The Harness machine only supplies a port. A new machine is started on that same port and
        // name through KaraokeMachine.start, with a value of 600.
        machine.stop();
        machine = KaraokeMachine.start("127.0.0.1", machine.port(), "Bar", 600);
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor("login", 30000, () -> Cookara.LoginStatus == 1);
        TextView name = main.findViewById(R.id.playingSongName);
        TextView lyric = main.findViewById(R.id.playingLyric);
        PrintWriter other = new PrintWriter(new Socket("127.0.0.1", machine.port()).getOutputStream(), true);
        // Both commands go in one println, separated by a newline, so the machine reads them as
        // two lines.
        other.println("LOGIN\t7\tAna\nPLAY\t1004");
        Harness.waitFor("song shown", 15000, () -> "Northbound Train".contentEquals(name.getText())
                && "I was never meant to be alone".contentEquals(lyric.getText()));
        other.println("STOP");
        // The text is trimmed, so text made only of whitespace counts as cleared.
        Harness.waitFor("bar cleared", 10000, () -> name.getText().toString().trim().isEmpty()
                && lyric.getText().toString().trim().isEmpty());
        machine.stop();
    }
}
