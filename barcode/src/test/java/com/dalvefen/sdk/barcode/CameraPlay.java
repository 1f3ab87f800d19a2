package com.dalvefen.sdk.barcode;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/**
 * Plays the camera for ScannerFragment under Robolectric, whose ImageReader yields no pixels.
 */
public final class CameraPlay {
    private CameraPlay() {
    }

    public static void addCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /** Runs what every looper, the main one and the fragment's background one, has queued. */
    public static void idle() {
        for (int pass = 0; pass < 3; pass++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Hands the fragment one camera frame with that Y plane, and returns the frame's image. */
    public static Image frame(ScannerFragment fragment, ByteBuffer yPlane, int width, int height, int rowStride) {
        Image.Plane plane = mock(Image.Plane.class);
        when(plane.getBuffer()).thenReturn(yPlane);
        when(plane.getRowStride()).thenReturn(rowStride);
        Image image = mock(Image.class);
        when(image.getWidth()).thenReturn(width);
        when(image.getHeight()).thenReturn(height);
        when(image.getPlanes()).thenReturn(new Image.Plane[] {plane});
        ImageReader reader = mock(ImageReader.class);
        when(reader.acquireLatestImage()).thenReturn(image);
        ImageReader.OnImageAvailableListener frames = ReflectionHelpers.getField(fragment, "imageListener");
        frames.onImageAvailable(reader);
        idle();
        return image;
    }
}
