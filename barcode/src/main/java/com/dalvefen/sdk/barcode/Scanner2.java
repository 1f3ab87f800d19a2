package com.dalvefen.sdk.barcode;

import android.graphics.Rect;
import android.os.Bundle;


/**
 * Scanner2Factory.getScanner returns this type, optionally given an engine bundle.
 */
public interface Scanner2 {
    void setFormats(BarcodeType[] barcodeTypes);
	
    /**
     * Checks one type at a time, while setFormats takes the whole array.
     */
    boolean isFormatSupported(BarcodeType barcodeType);
	
	// Set optional, engine specific, parameters
    void setEngineBundle(Bundle engineBundle);

	/*
		Pass in an array of bytes representing an image.
		The result array can be null if nothing was scanned
		Barcode types are set using setFormats method above
		imageWidth - width of the image data passed in
		imageHeight - height of the image data passed in
		Rect can be null - if passed in, indicates a crop to apply to the image prior to scanning
	*/		
    ScanResult[] scan(final byte[] imageData, final int imageWidth, final int imageHeight, final Rect imageCrop);
}
