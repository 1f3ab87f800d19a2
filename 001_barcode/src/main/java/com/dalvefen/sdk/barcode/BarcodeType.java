package com.dalvefen.sdk.barcode;

/**
 * Enumeration of the barcode types the Barcode SDK may scan
 */
public enum BarcodeType {
    /**
     * No constants are declared, so values() returns an empty array.
     */
    ;
}
