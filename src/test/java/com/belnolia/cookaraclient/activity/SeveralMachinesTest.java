/*
 * Checks that when two machines answer, MainActivity shows a choice dialog that lists each one as
 * "[address]name". Picking one must log in to that machine alone and show its name and address on
 * the connect screen. The test waits for the dialog, clicks item 1, then polls Cookara.LoginStatus
 * before comparing each machine's LOGIN count.
 */
package com.belnolia.cookaraclient.activity;

import android.app.AlertDialog;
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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeveralMachinesTest {
    // J4: two machines found -> a choice dialog; the chosen one is logged in to and named in the sheet
    @Test
    public void severalMachinesOfferAChoice() throws Exception {
        KaraokeMachine front = Harness.machine("Front", "127.0.0.1", "127.0.0.2");
        // Integer.getInteger gives null when cookara.port is unset, and unboxing that for start's
        // int parameter would throw. The last argument makes this machine's songs last 5 seconds.
        KaraokeMachine back = KaraokeMachine.start("127.0.0.2", Integer.getInteger("cookara.port"), "Back", 5);
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor("choice", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("[127.0.0.1]Front", "[127.0.0.2]Back"), Arrays.asList(shadowOf(choice).getItems()));
        shadowOf(choice).clickOnItem(1);
        Harness.waitFor("login", 10000, () -> Cookara.LoginStatus == 1);
        assertEquals(1, back.commandCount("LOGIN"));
        // Zero LOGINs on Front shows that only the machine picked in the dialog was logged in to.
        assertEquals(0, front.commandCount("LOGIN"));
        assertEquals("Back", ((TextView) main.findViewById(R.id.textView_connect_name2)).getText().toString());
        assertEquals("127.0.0.2", ((TextView) main.findViewById(R.id.textView_connect_ip2)).getText().toString());
    }
}
