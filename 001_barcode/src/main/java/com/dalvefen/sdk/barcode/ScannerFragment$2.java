package com.dalvefen.sdk.barcode;

import android.hardware.camera2.CameraDevice;

/**
 * The camera passed to each callback is the device the callback concerns.
 */
class ScannerFragment$2 extends CameraDevice.StateCallback {
    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    public void onOpened(CameraDevice camera) {
        throw new RuntimeException("stub");
    }

    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    public void onDisconnected(CameraDevice camera) {
        throw new RuntimeException("stub");
    }

    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    public void onError(CameraDevice camera, int error) {
        // error is one of the CameraDevice.StateCallback ERROR_ constants.
        throw new RuntimeException("stub");
    }
}
