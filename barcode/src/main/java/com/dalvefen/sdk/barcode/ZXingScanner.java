/*
 * Decodes every barcode in a camera frame's luminance plane with ZXing. The constructor and
 * setFormats fill one hint map, and each later scan call reads it, so a format restriction stays
 * in force until setFormats is called again. scan crops the frame, binarizes it, searches it for
 * several codes and turns each hit into a ScanResult.
 */
package com.dalvefen.sdk.barcode;

import android.graphics.Rect;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The Scanner2 that Scanner2Factory makes: ZXing decodes the frame's luminance.
 */
class ZXingScanner implements Scanner2 {
    /**
     * Hints shared by every scan call; the map is keyed by hint type, so a later put replaces the
     * earlier value of that hint.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private Bundle engineBundle;

    ZXingScanner() {
        // Look over the whole frame, not only around its middle rows.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    public void setFormats(BarcodeType[] barcodeTypes) {
        // Null lifts the restriction, so the next scan again tries every format ZXing reads.
        if (barcodeTypes == null) {
            hints.remove(DecodeHintType.POSSIBLE_FORMATS);
            return;
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        // Each type maps to the ZXing format of the same name, e.g. BarcodeType.CODE_128 to
        // BarcodeFormat.CODE_128. A name ZXing lacks makes valueOf throw IllegalArgumentException
        // before the put, which leaves the earlier restriction in place.
        for (BarcodeType type : barcodeTypes) {
            formats.add(BarcodeFormat.valueOf(type.name()));
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    @Override
    public boolean isFormatSupported(BarcodeType barcodeType) {
        return barcodeType != null;
    }

    @Override
    public void setEngineBundle(Bundle engineBundle) {
        this.engineBundle = engineBundle;
    }

    @Override
    public ScanResult[] scan(byte[] imageData, int imageWidth, int imageHeight, Rect imageCrop) {
        // A null crop means the whole frame, e.g. Rect(0, 0, 640, 480). ZXing reads the first
        // width times height bytes as rows that are exactly width bytes apart, and throws
        // IllegalArgumentException if the crop leaves the frame; the final false asks for no
        // horizontal flip.
        Rect crop = imageCrop != null ? imageCrop : new Rect(0, 0, imageWidth, imageHeight);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(imageData, imageWidth,
                imageHeight, crop.left, crop.top, crop.width(), crop.height(), false);
        Result[] found;
        try {
            // A fresh reader is built on each call. HybridBinarizer thresholds the luminance
            // locally, and GenericMultipleBarcodeReader keeps searching around each hit for
            // further codes.
            found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            // No barcode yields null, not an empty array, so callers must check for null.
            return null;
        }
        ScanResult[] results = new ScanResult[found.length];
        for (int i = 0; i < found.length; i++) {
            // The type is mapped back by name, e.g. BarcodeFormat.QR_CODE to BarcodeType.QR_CODE;
            // the results keep ZXing's order.
            results[i] = new ScanResult(found[i].getText(),
                    BarcodeType.valueOf(found[i].getBarcodeFormat().name()));
        }
        return results;
    }
}
