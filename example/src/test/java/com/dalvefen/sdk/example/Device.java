package com.dalvefen.sdk.example;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;

import com.dalvefen.sdk.barcode.ScannerFragment;
import com.dalvefen.sdk.barcode.ScannerIntent;
import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;
import com.dalvefen.stubs.SpeechRecognitionServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Intent request = new Intent(ScannerIntent.ACTION);
        if (barcodeTypes.length > 0) {
            request.putExtra(ScannerIntent.EXTRA_BARCODE_TYPES, barcodeTypes);
        }
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, request).setup().get();
        ScannerFragment scanner = (ScannerFragment) activity.getFragmentManager().getFragments().get(0);
        scanner.onSurfaceTextureAvailable(new SurfaceTexture(0), width, height);
        idle();

        Image.Plane plane = mock(Image.Plane.class);
        when(plane.getBuffer()).thenReturn(ByteBuffer.wrap(luminance));
        when(plane.getRowStride()).thenReturn(width);
        Image image = mock(Image.class);
        when(image.getWidth()).thenReturn(width);
        when(image.getHeight()).thenReturn(height);
        when(image.getPlanes()).thenReturn(new Image.Plane[] {plane});
        ImageReader reader = mock(ImageReader.class);
        when(reader.acquireLatestImage()).thenReturn(image);
        ImageReader.OnImageAvailableListener frames = ReflectionHelpers.getField(scanner, "imageListener");
        frames.onImageAvailable(reader);
        idle();
        return activity;
    }

    private static void idle() {
        for (int pass = 0; pass < 3; pass++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }
}
