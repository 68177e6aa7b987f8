/*
 * Scans QR codes with a ZXing view that keeps decoding until the screen closes. onCreate starts
 * decoding and asks for the camera permission if it is not yet granted. onResume and onPause start
 * and stop the camera along with the activity. Each decoded text arrives in barcodeResult, which
 * either connects and returns or shows a hint.
 */
package com.belnolia.cookaraclient.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.info.ToastUtils;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans a machine's QR code. A machine address connects to it and comes back as the result
 * (Intents.Scan.RESULT); other text is refused and scanning goes on.
 */
public class ScannerActivity extends AppCompatActivity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        barcodeView = findViewById(R.id.barcodeView);
        // decodeContinuous calls barcodeResult for every successful decode rather than once, which
        // is why barcodeResult guards against repeats.
        barcodeView.decodeContinuous(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        // The camera is paused before the activity's own pause runs.
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String text = result.getText();
        // continuous decoding can bring the code again before the screen closes
        if (isFinishing()) {
            return;
        }
        // Only text that MainActivity accepts as an IP address is treated as a machine, so any
        // other QR content just shows the hint.
        if (MainActivity.isValidIPAddress(text)) {
            // The connection is started here, before the caller gets the result, with an empty
            // second argument.
            CooKaraClientLib.ConnectToServer(text, "");
            setResult(RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
            finish();
        } else {
            // The activity stays open, so continuous decoding goes on and the next code can be
            // tried at once.
            ToastUtils.showtoast(this, getString(R.string.screen_notmachine));
        }
    }
}
