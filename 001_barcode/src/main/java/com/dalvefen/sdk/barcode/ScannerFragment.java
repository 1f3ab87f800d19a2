package com.dalvefen.sdk.barcode;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A headworn optimized scanner Fragment.
 * <p>
 * Arguments may be passed to the fragment via arguments bundle, keyed by
 * {@link #ARG_LICENSE_KEY}, {@link #ARG_ZOOM_IN_MODE}, {@link #ARG_BARCODE_TYPES}
 * and {@link #ARG_SCANNING_RECT}.
 * <p>
 * A callback interface must be implemented and set via {@link #setListener} to receive results.
 */
public class ScannerFragment extends Fragment implements TextureView.SurfaceTextureListener {
    /**
     * Argument key for the scanner license key.
     */
    public static final String ARG_LICENSE_KEY = "license_key";

    /**
     * Argument key selecting whether the scanner only scans for barcodes visible in the
     * scanning area or the entire camera frame.
     */
    public static final String ARG_ZOOM_IN_MODE = "zoom_in_mode";

    /**
     * Argument key for a list of barcode types to restrict the scanner to only scan those types.
     * (See {@link BarcodeType} for names)
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String ARG_BARCODE_TYPES = "barcode_types";

    /**
     * Argument key for the rectangle to use for the scanning area on the camera viewfinder.
     */
    public static final String ARG_SCANNING_RECT = "scanning_rect";

    /**
     * A callback interface that must be implemented to receive results from the scanner.
     */
    public interface Listener {

        /**
         * Called when scanning is complete.
         *
         * @param frame   A bitmap of the frame on which the scan result was determined.
         * @param results An array of {@link ScanResult}.
         */
        void onScanResult(Bitmap frame, ScanResult[] results);

        /**
         * Called when an error occurs.
         */
        void onError();
    }

    /**
     * @throws RuntimeException stub
     */
    public ScannerFragment() {
        // Every call throws, so this fragment cannot be created, including when the framework
        // re-creates it on restore.
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @SuppressWarnings("UnusedParameters")
    public void setListener(Listener listener) {
        // Throws before anything is kept, so no listener is ever stored or called.
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // No view is ever returned; the exception reaches whoever adds the fragment.
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @Override
    public void onStart() {
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @Override
    public void onStop() {
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // width and height are the new surface size in pixels.
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true would let the TextureView release the texture itself, but this method
        // never returns normally.
        throw new RuntimeException("stub");
    }

    /**
     * @throws RuntimeException stub
     */
    @SuppressWarnings("UnusedParameters")
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The framework calls this on every frame drawn into the texture, so it throws on each
        // frame.
        throw new RuntimeException("stub");
    }
}
