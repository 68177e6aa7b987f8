/*
 * Starts a simulated machine listed twice at the same IP and checks that MainActivity neither asks
 * the user to choose nor logs in, ending on the disconnect icon.
 */
package com.belnolia.cookaraclient.activity;

import android.widget.ImageView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuplicateIpTest {
    // J4 rule: two servers with one IP get no choice dialog; the search restarts and gives up after three rounds
    @Test
    public void oneIpListedTwiceIsRetriedThenGivenUp() throws Exception {
        // The same address is passed twice, so the search sees one machine under two entries
        // sharing an IP.
        KaraokeMachine machine = Harness.machine("Twice", "127.0.0.1", "127.0.0.1");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView connect = main.findViewById(R.id.imageViewConnect);
        // The disconnect icon marks the end of the retries; 30 s leaves room for all three rounds.
        Harness.waitFor("give up", 30000, () -> shadowOf(connect.getDrawable()).getCreatedFromResId() == R.drawable.icon_disconnect);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No alert dialog and no LOGIN command show that neither a choice nor a connection was
        // attempted.
        assertEquals(0, machine.commandCount("LOGIN"));
    }
}
