/*
 * Hosts one ScannerFragment in a FrameLayout with a generated id and acts as its listener, turning
 * the fragment's callbacks into this activity's result. onCreate first registers a voice phrase
 * with the speech service. It then reuses a fragment found by tag or adds a new one, and sets the
 * listener on both paths, so a fragment restored by the fragment manager reports to the current
 * instance. onScanResult packs each barcode into a Bundle, onError answers RESULT_CANCELED, and
 * both finish.
 */
package com.dalvefen.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvefen.sdk.barcode.ScanResult;
import com.dalvefen.sdk.barcode.ScannerFragment;
import com.dalvefen.sdk.barcode.ScannerIntent;
import com.dalvefen.sdk.speechrecognitionservice.DalvefenBubbleDelegate;
import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;

import java.util.ArrayList;

/**
 * Answers ScannerIntent.ACTION requests from other apps: the request's extras become the
 * ScannerFragment's arguments, and the first results go back under ScannerIntent's result keys.
 * Saying "cancel scan" sends the back key, which cancels the scan.
 */
public class ScanActivity extends Activity implements ScannerFragment.Listener {
    /**
     * Serves both as the fragment tag and as the log tag.
     */
    private static final String SCANNER_TAG = "scanner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout view = new FrameLayout(this);
        // The fragment transaction needs a container id, and a view built in code has none until
        // one is generated.
        view.setId(View.generateViewId());
        // DalvefenBubbleDelegateTest shows that the delegate writes its alignment into the
        // container's accessibility node info extras.
        view.setAccessibilityDelegate(new DalvefenBubbleDelegate(DalvefenBubbleDelegate.Alignment.ALIGN_BOTTOM_CENTER));
        setContentView(view);
        // A missing speech service costs only the voice cancel; the scan still starts.
        try {
            new DalvefenSpeechClient(this).insertKeycodePhrase("cancel scan", KeyEvent.KEYCODE_BACK);
        } catch (RemoteException e) {
            Log.w(SCANNER_TAG, "No speech recognition service: the scan cannot be cancelled by voice");
        }
        // After recreation the fragment manager restores the tagged fragment, and adding another
        // would run two scanners in one container.
        ScannerFragment scanner = (ScannerFragment) getFragmentManager().findFragmentByTag(SCANNER_TAG);
        if (scanner == null) {
            scanner = new ScannerFragment();
            // The request's extras and the fragment's arguments use the same key strings.
            scanner.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(view.getId(), scanner, SCANNER_TAG).commit();
        }
        scanner.setListener(this);
    }

    @Override
    public void onScanResult(Bitmap frame, ScanResult[] results) {
        // A second result arriving after finish is ignored, so the first answer stands.
        if (isFinishing()) {
            return;
        }
        ArrayList<Bundle> answer = new ArrayList<>();
        // Each barcode becomes a Bundle of its text and its type's name, e.g. "qr text" and
        // "QR_CODE".
        for (ScanResult result : results) {
            Bundle barcode = new Bundle();
            barcode.putString(ScannerIntent.RESULT_EXTRA_BARCODE_TEXT, result.getText());
            barcode.putString(ScannerIntent.RESULT_EXTRA_BARCODE_TYPE, result.getBarcodeType().name());
            answer.add(barcode);
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ScannerIntent.RESULT_EXTRA_SCAN_RESULT, answer));
        finish();
    }

    @Override
    public void onError() {
        // A failure answers with no data, the same code a caller gets when the user backs out.
        setResult(RESULT_CANCELED);
        finish();
    }
}
