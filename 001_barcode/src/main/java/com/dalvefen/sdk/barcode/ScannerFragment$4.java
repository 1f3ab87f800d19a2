package com.dalvefen.sdk.barcode;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Exactly one of these two callbacks fires for each session creation request.
 */
class ScannerFragment$4 extends CameraCaptureSession.StateCallback {
    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    public void onConfigured(CameraCaptureSession session) {
        throw new RuntimeException("stub");
    }

    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        throw new RuntimeException("stub");
    }
}
