package com.dalvefen.sdk.barcode;

/**
 * Public interface to make Intent requests to the Dalvefen Barcode Scanning Activity or handle
 * incoming requests for scanning from other apps.
 * <p>
 * Extras may be passed to the Intent via bundle, keyed by {@link #EXTRA_LICENSE_KEY},
 * {@link #EXTRA_BARCODE_TYPES} and {@link #EXTRA_SCANNING_RECT}.
 * <p>
 * Scan results are returned under {@link #RESULT_EXTRA_SCAN_RESULT}, with each barcode's
 * text and type keyed by {@link #RESULT_EXTRA_BARCODE_TEXT} and {@link #RESULT_EXTRA_BARCODE_TYPE}.
 */
@SuppressWarnings("WeakerAccess")
public final class ScannerIntent {
  /**
   * Extra key for the scanner license key.
   */
  public static final String EXTRA_LICENSE_KEY = "license_key";

  /**
   * Extra key for a list of barcode types to restrict the intent to only scan those types.
   * (see {@link BarcodeType} for names)
   */
  @SuppressWarnings("SpellCheckingInspection")
  public static final String EXTRA_BARCODE_TYPES = "barcode_types";

  /**
   * Extra key for the rectangle to use for the scanning area on the screen.
   */
  public static final String EXTRA_SCANNING_RECT = "scanning_rect";

  /**
   * Key to access scan results from the result intent's extras.
   */
  public static final String RESULT_EXTRA_SCAN_RESULT = "result";

  /**
   * Barcode string for a single result from a scan, on scan result {@link #RESULT_EXTRA_SCAN_RESULT}
   */
  public static final String RESULT_EXTRA_BARCODE_TEXT = "text";

  /**
   * Barcode type for a single result from a scan, on scan result {@link #RESULT_EXTRA_SCAN_RESULT}
   */
  public static final String RESULT_EXTRA_BARCODE_TYPE = "type";

  /**
   * The action of sending of intent to scanner.
   */
  @SuppressWarnings("SpellCheckingInspection")
  public static final String ACTION = "com.dalvefen.action.SCAN_BARCODE";
}
