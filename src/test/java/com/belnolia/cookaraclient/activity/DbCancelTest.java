/*
 * Tests that cancelling the song database download makes the app log in again, using a
 * hand-written socket server instead of the simulated machine. The server answers HELLO with a
 * name and every LOGIN with the same OK reply carrying a short MD5. It counts DB requests but
 * never answers them, so the progress dialog stays up until it is cancelled. The two atomic
 * counters are shared between the per-connection threads and the test thread.
 */
package com.belnolia.cookaraclient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.constant.Cookara;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbCancelTest {
    // J6: Cancel on the download dialog drops the login and reconnects; a short MD5 picks db/<customID>/<version>
    @Test
    public void cancellingTheDownloadReconnects() throws Exception {
        // a machine that logs in with a short MD5 and never sends the song.db it is asked for
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Port 0 lets the OS pick a free port; the properties carry this server's port and host
        // and are set before MainActivity is built.
        System.setProperty("cookara.port", "" + server.getLocalPort());
        System.setProperty("cookara.hosts", "127.0.0.1");
        AtomicInteger logins = new AtomicInteger(), asks = new AtomicInteger();
        new Thread(() -> {
            while (true) {
                try {
                    // Each accepted connection gets its own reader thread, so a reconnect after
                    // cancel is served while the first socket may still be open.
                    Socket s = server.accept();
                    new Thread(() -> {
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
                            for (String line = in.readLine(); line != null; line = in.readLine()) {
                                String[] f = line.split("\t");
                                if (f[0].equals("HELLO"))
                                    s.getOutputStream().write("NAME\tSlow\n".getBytes());
                                // incrementAndGet always returns at least 1 here, so the condition
                                // only serves to count logins; every LOGIN gets the identical
                                // reply.
                                if (f[0].equals("LOGIN") && logins.incrementAndGet() > 0)
                                    s.getOutputStream().write("LOGIN\tOK\tSlow\tMD42\tV9\tC7\n".getBytes());
                                // DB requests are only counted, never answered, which keeps the
                                // download pending.
                                if (f[0].equals("DB"))
                                    asks.incrementAndGet();
                            }
                        } catch (Exception e) {
                            // gone
                        }
                    }).start();
                } catch (Exception e) {
                    // Closing the server socket at the end makes accept throw, which ends this
                    // loop.
                    return;
                }
            }
        }).start();
        Harness.wifiConnected();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog progress = progressDialog(null);
        // while it downloads, the next MD5 checks (every 1.5 s) ask for nothing more
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, asks.get());
        // assertSame shows that no second dialog replaced the first one.
        assertSame(progress, ShadowDialog.getLatestDialog());
        // The folder is built from the last two reply fields, C7 and then V9, because the MD5 in
        // the reply is short.
        assertTrue(new File(Cookara.CooKaraDBFolder + "/C7/V9").isDirectory());
        ((ProgressDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After cancel, a new progress dialog distinct from the old one must appear; with two
        // logins and two DB requests, this shows the app dropped the session, logged in again and
        // restarted the download.
        Harness.waitFor("dismissed", 5000, () -> !progress.isShowing());
        progressDialog(progress);
        assertEquals(2, logins.get());
        assertEquals(2, asks.get());
        server.close();
    }

    /**
     * Waits up to 20 s for a showing ProgressDialog that is not old and returns it; null accepts
     * the first one, while passing the previous dialog forces a new instance.
     */
    private static Dialog progressDialog(Dialog old) throws Exception {
        Harness.waitFor("progress dialog", 20000, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
