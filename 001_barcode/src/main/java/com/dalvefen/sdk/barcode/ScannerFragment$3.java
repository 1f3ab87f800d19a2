package com.dalvefen.sdk.barcode;

import android.media.ImageReader;

class ScannerFragment$3 implements ImageReader.OnImageAvailableListener {
    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        // Throws before any image is acquired, so nothing is read from reader.
        throw new RuntimeException("stub");
    }
}
