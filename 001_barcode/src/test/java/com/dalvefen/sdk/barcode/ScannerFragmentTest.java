package com.dalvefen.sdk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {
    private ScanResult[] results;
    private Bitmap frame;
    private boolean failed;

    private ScannerFragment start(Bundle args) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScannerFragment fragment = new ScannerFragment();
        fragment.setArguments(args);
        fragment.setListener(new ScannerFragment.Listener() {
            @Override
            public void onScanResult(Bitmap frame, ScanResult[] results) {
                ScannerFragmentTest.this.frame = frame;
                ScannerFragmentTest.this.results = results;
            }

            @Override
            public void onError() {
                failed = true;
            }
        });
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.onSurfaceTextureAvailable(new SurfaceTexture(0), Scanner2Test.WIDTH, Scanner2Test.HEIGHT);
        idle();
        return fragment;
    }

    private static void idle() {
        for (int pass = 0; pass < 3; pass++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void reportsTheBarcodesInTheScanningAreaOfACameraFrame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Bundle args = new Bundle();
        args.putStringArray(ScannerFragment.ARG_BARCODE_TYPES, new String[] {"QR_CODE", "CODE_128"});
        args.putParcelable(ScannerFragment.ARG_SCANNING_RECT, new Rect(0, 0, 260, 260));
        args.putBoolean(ScannerFragment.ARG_ZOOM_IN_MODE, true);
        ScannerFragment fragment = start(args);
        assertNotNull("the camera's capture session runs", ReflectionHelpers.getField(fragment, "captureSession"));

        // The camera's Y plane, each row padded past the frame's width.
        int rowStride = Scanner2Test.WIDTH + 16;
        byte[] luminance = Scanner2Test.frame();
        ByteBuffer buffer = ByteBuffer.allocate(rowStride * Scanner2Test.HEIGHT);
        for (int row = 0; row < Scanner2Test.HEIGHT; row++) {
            buffer.position(row * rowStride);
            buffer.put(luminance, row * Scanner2Test.WIDTH, Scanner2Test.WIDTH);
        }
        Image.Plane plane = mock(Image.Plane.class);
        when(plane.getBuffer()).thenReturn(buffer);
        when(plane.getRowStride()).thenReturn(rowStride);
        Image image = mock(Image.class);
        when(image.getWidth()).thenReturn(Scanner2Test.WIDTH);
        when(image.getHeight()).thenReturn(Scanner2Test.HEIGHT);
        when(image.getPlanes()).thenReturn(new Image.Plane[] {plane});
        ImageReader reader = mock(ImageReader.class);
        when(reader.acquireLatestImage()).thenReturn(image);
        ImageReader.OnImageAvailableListener imageListener = ReflectionHelpers.getField(fragment, "imageListener");
        imageListener.onImageAvailable(reader);
        idle();

        verify(image).close();
        assertEquals(Map.of("qr text", BarcodeType.QR_CODE), Scanner2Test.found(results));
        assertEquals(Scanner2Test.WIDTH, frame.getWidth());
        assertFalse(failed);
    }

    @Test
    public void aCameraThatCannotBeOpenedEndsInOnError() {
        start(new Bundle());
        assertTrue(failed);
    }
}
