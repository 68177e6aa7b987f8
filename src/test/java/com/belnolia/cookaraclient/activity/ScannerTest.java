/*
 * Feeds made-up QR results straight into ScannerActivity.barcodeResult, with camera permission
 * granted. Text that is not a machine address gives the screen_notmachine toast and leaves the
 * scanner open. The address of a running machine finishes it with RESULT_OK and returns the
 * address as the Scan.RESULT extra. A third scan of the same address, arriving while the scanner
 * closes, must not cause a second LOGIN.
 */
package com.belnolia.cookaraclient.activity;

import android.Manifest;
import android.app.Activity;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.machine.KaraokeMachine;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private static BarcodeResult scan(String text) {
        // Only the text and the QR format are set; the raw bytes, result points and source are
        // null.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    // J18: other text is refused with a toast and scanning goes on; a machine address connects
    // to that machine and comes back as the result.
    @Test
    public void machineAddressConnectsAndReturns() throws Exception {
        // The machine answers on its own loopback address, and the scanned text is that bare
        // address.
        KaraokeMachine machine = Harness.machine("Scanned", "127.0.0.2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();

        scanner.barcodeResult(scan("http://example.org/menu"));
        assertEquals(scanner.getString(R.string.screen_notmachine), Harness.latestToast());
        assertFalse(scanner.isFinishing());

        scanner.barcodeResult(scan("127.0.0.2"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("127.0.0.2", shadowOf(scanner).getResultIntent().getStringExtra(Intents.Scan.RESULT));
        scanner.barcodeResult(scan("127.0.0.2"));
        Harness.waitFor("login", 10000, () -> machine.commandCount("LOGIN") >= 1);
        // One more second after the first LOGIN gives a duplicate connection time to show before
        // the count is checked.
        Thread.sleep(1000);
        assertEquals("the code seen again while closing connects once", 1, machine.commandCount("LOGIN"));
        machine.stop();
    }
}
