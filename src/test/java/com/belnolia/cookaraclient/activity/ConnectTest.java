/*
 * Runs MainActivity against one simulated machine and follows its connection life cycle. The test
 * waits for login and the connected icon, then checks that the machine's name and IP are shown and
 * that the CD image has lost its gray filter. It then stops the machine and waits for the
 * Disconnect toast, the gray filter and the IP address dialog that follows the renewed search.
 */
package com.belnolia.cookaraclient.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    // J4: one machine logs in; when it goes away: Disconnect, the CD image blinks, the search restarts
    @Test
    public void oneMachineLogsInAndItsLossRestartsTheSearch() throws Exception {
        KaraokeMachine machine = Harness.machine("Living room");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cookara.LoginStatus is a static flag set off the test thread; 20 s leaves room for both
        // the search and the login.
        Harness.waitFor("login", 20000, () -> Cookara.LoginStatus == 1);
        assertEquals("login succeeded", Harness.latestToast());
        ImageView connect = main.findViewById(R.id.imageViewConnect);
        // The icon is identified by the resource it was created from, since the drawables
        // themselves are not compared by content.
        Harness.waitFor("connected icon", 5000, () -> shadowOf(connect.getDrawable()).getCreatedFromResId() == R.drawable.icon_connected);
        assertEquals("Living room", ((TextView) main.findViewById(R.id.textView_connect_name2)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) main.findViewById(R.id.textView_connect_ip2)).getText().toString());
        ImageView cd = main.findViewById(R.id.imageViewCD);
        // PorterDuffColorFilter equality compares colour and mode, so a fresh filter can be
        // matched against the one the screen sets.
        PorterDuffColorFilter gray = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        // Waiting for any filter other than gray means the CD is shown in colour once connected.
        Harness.waitFor("CD in colour", 5000, () -> !gray.equals(cd.getColorFilter()));
        machine.stop();
        Harness.waitFor("Disconnect", 10000, () -> "Disconnect".equals(Harness.latestToast()));
        // Because the image blinks, the wait only has to catch one moment when the gray filter is
        // set.
        Harness.waitFor("CD blinks gray", 5000, () -> gray.equals(cd.getColorFilter()));
        // the search starts again and, with no machine left, asks for an IP after three tries
        Harness.waitFor("IP dialog", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("IP address"));
    }
}
