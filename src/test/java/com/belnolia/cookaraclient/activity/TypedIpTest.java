package com.belnolia.cookaraclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TypedIpTest {
    // J5: connect icon -> IP dialog; invalid text or Cancel retries (three searches, then the dialog again); a valid IP connects
    @Test
    public void typedIpConnectsAfterInvalidTextAndCancelRetry() throws Exception {
        KaraokeMachine machine = Harness.machine("Typed", "127.0.0.2");
        // the search only sees 127.0.0.3, where nothing answers; it counts the searches
        ServerSocket empty = new ServerSocket(Integer.getInteger("cookara.port"), 50, InetAddress.getByName("127.0.0.3"));
        System.setProperty("cookara.hosts", "127.0.0.3");
        AtomicInteger searches = new AtomicInteger();
        // The counting thread closes each connection at once, so nothing ever answers there. The
        // counter is an AtomicInteger because the test thread reads it. The loop ends when
        // empty.close() makes accept throw.
        new Thread(() -> {
            while (true) {
                try {
                    empty.accept().close();
                    searches.incrementAndGet();
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageViewConnect).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // An octet of 300 makes the text invalid, so no connection may follow and the app is
        // expected to search again.
        answer(dialog, "127.0.0.300", DialogInterface.BUTTON_POSITIVE);
        // Read just before waiting, so exactly three searches must fall between here and the next
        // dialog.
        int before = searches.get();
        dialog = ipDialog(dialog);
        assertEquals(3, searches.get() - before);
        answer(dialog, "", DialogInterface.BUTTON_NEGATIVE);
        dialog = ipDialog(dialog);
        // No HELLO yet shows that neither the invalid text nor Cancel reached the machine at
        // 127.0.0.2.
        assertEquals(0, machine.commandCount("HELLO"));
        answer(dialog, "127.0.0.2", DialogInterface.BUTTON_POSITIVE);
        Harness.waitFor("login", 10000, () -> Cookara.LoginStatus == 1);
        assertEquals(1, machine.commandCount("LOGIN"));
        assertEquals("Typed", ((TextView) main.findViewById(R.id.textView_connect_name2)).getText().toString());
        empty.close();
    }

    /**
     * Waits up to 20000 ms for a showing dialog other than old, compared by reference, so the
     * dialog from the previous round is not taken again.
     */
    private static AlertDialog ipDialog(AlertDialog old) throws Exception {
        Harness.waitFor("IP dialog", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != old
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Treats the dialog's custom view as the EditText itself and sets the text before the click,
     * so the button handler sees it.
     */
    private static void answer(AlertDialog dialog, String text, int button) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
    }
}
