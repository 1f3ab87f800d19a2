package com.dalvefen.sdk.barcode;

/**
 * One barcode decoded from a frame: its text and its type.
 */
public class ScanResult {
    private final String text;
    private final BarcodeType barcodeType;

    public ScanResult(String text, BarcodeType barcodeType) {
        this.text = text;
        this.barcodeType = barcodeType;
    }

    public String getText() {
        return text;
    }

    public BarcodeType getBarcodeType() {
        return barcodeType;
    }
}
