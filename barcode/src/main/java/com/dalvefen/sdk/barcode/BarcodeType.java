package com.dalvefen.sdk.barcode;

/**
 * Enumeration of the barcode types the Barcode SDK may scan
 */
public enum BarcodeType {
    /**
     * Named as ZXing's BarcodeFormat names the formats that the engine decodes.
     */
    AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE,
    PDF_417, QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E;
}
