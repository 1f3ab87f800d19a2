/*
 * Runs ScannerFragment inside a Robolectric activity with a simulated camera and checks what it
 * reports through its Listener. start attaches the fragment, hands it a preview surface and drains
 * the loopers. The listener's callbacks store the results, the frame and any failure in this
 * test's fields, and the assertions read them after CameraPlay delivers a frame. One test feeds a
 * row-padded Y plane under a scanning rectangle, and the other registers no camera and expects
 * onError.
 */
package com.dalvefen.sdk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {
    /**
     * Written by onScanResult; still null if the fragment never reported.
     */
    private ScanResult[] results;
    private Bitmap frame;
    /**
     * Set by onError; stays false if the fragment never reported an error.
     */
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
        // commitNow attaches the fragment synchronously, so it exists before
        // onSurfaceTextureAvailable is called on it.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // No real TextureView runs here, so the surface callback is invoked directly, with the
        // size of the test frame.
        fragment.onSurfaceTextureAvailable(new SurfaceTexture(0), Scanner2Test.WIDTH, Scanner2Test.HEIGHT);
        // Drains the main and background loopers so that camera opening and session setup finish
        // before the test continues.
        CameraPlay.idle();
        return fragment;
    }

    @Test
    public void reportsTheBarcodesInTheScanningAreaOfACameraFrame() throws Exception {
        // The camera must be registered before start; the second test shows that without it the
        // fragment ends in onError.
        CameraPlay.addCamera();
        Bundle args = new Bundle();
        args.putStringArray(ScannerFragment.ARG_BARCODE_TYPES, new String[] {"QR_CODE", "CODE_128"});
        // The 260×260 area covers the QR (20..179) but not the Code 128 (from x 300, y 360), which
        // is why only the QR is expected.
        args.putParcelable(ScannerFragment.ARG_SCANNING_RECT, new Rect(0, 0, 260, 260));
        args.putBoolean(ScannerFragment.ARG_ZOOM_IN_MODE, true);
        ScannerFragment fragment = start(args);
        // The capture session field is read by reflection to confirm that the camera setup
        // completed.
        assertNotNull("the camera's capture session runs", ReflectionHelpers.getField(fragment, "captureSession"));

        // The camera's Y plane, each row padded past the frame's width.
        int rowStride = Scanner2Test.WIDTH + 16;
        byte[] luminance = Scanner2Test.frame();
        // Each 640-byte row is copied to offset row * 656, leaving 16 zero bytes after it. A
        // reader that ignored the stride would shift each row by 16 more bytes and break the
        // codes.
        ByteBuffer buffer = ByteBuffer.allocate(rowStride * Scanner2Test.HEIGHT);
        for (int row = 0; row < Scanner2Test.HEIGHT; row++) {
            buffer.position(row * rowStride);
            buffer.put(luminance, row * Scanner2Test.WIDTH, Scanner2Test.WIDTH);
        }
        Image image = CameraPlay.frame(fragment, buffer, Scanner2Test.WIDTH, Scanner2Test.HEIGHT, rowStride);

        // The fragment must close the image it acquired once the frame is handled.
        verify(image).close();
        assertEquals(Map.of("qr text", BarcodeType.QR_CODE), Scanner2Test.found(results));
        // The reported bitmap has the camera frame's full width, not the 260-pixel scanning
        // area's.
        assertEquals(Scanner2Test.WIDTH, frame.getWidth());
        assertFalse(failed);
    }

    @Test
    public void aCameraThatCannotBeOpenedEndsInOnError() {
        // No camera was added and no arguments are given, so opening the camera fails.
        start(new Bundle());
        assertTrue(failed);
    }
}
