package com.dalvefen.sdk.example;

import android.content.Intent;
import android.graphics.SurfaceTexture;

import com.dalvefen.sdk.barcode.CameraPlay;
import com.dalvefen.sdk.barcode.ScannerFragment;
import com.dalvefen.sdk.barcode.ScannerIntent;
import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;
import com.dalvefen.stubs.SpeechRecognitionServiceStandIn;

import org.robolectric.Robolectric;

import java.nio.ByteBuffer;

/**
 * Plays the device for the example under Robolectric: a camera, the speech service stand-in, the
 * preview's surface and one camera frame.
 */
final class Device {
    private Device() {
    }

    /**
     * Asks ScanActivity for a scan by ScannerIntent.ACTION, restricted to the barcode types if any
     * are given, and hands it one frame of that luminance; returns the activity, to read its answer.
     */
    static ScanActivity scan(byte[] luminance, int width, int height, String... barcodeTypes) {
        Robolectric.setupContentProvider(SpeechRecognitionServiceStandIn.class, DalvefenSpeechClient.AUTHORITY);
        CameraPlay.addCamera();
        Intent request = new Intent(ScannerIntent.ACTION);
        if (barcodeTypes.length > 0) {
            request.putExtra(ScannerIntent.EXTRA_BARCODE_TYPES, barcodeTypes);
        }
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, request).setup().get();
        ScannerFragment scanner = (ScannerFragment) activity.getFragmentManager().getFragments().get(0);
        scanner.onSurfaceTextureAvailable(new SurfaceTexture(0), width, height);
        CameraPlay.idle();
        CameraPlay.frame(scanner, ByteBuffer.wrap(luminance), width, height, width);
        return activity;
    }
}
