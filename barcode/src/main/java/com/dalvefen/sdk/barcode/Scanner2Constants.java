package com.dalvefen.sdk.barcode;

public class Scanner2Constants {
	/**
	 * Only static members are useful here, since the public constructor always throws.
	 */
	public Scanner2Constants() { throw new RuntimeException("Stub!"); }

	/** The version of ZXing core, the engine that the build pins. */
	public static float getEngineVersion() { return 3.5f; }
	
	public static final String PARAM_LICENSE_KEY = "license_key";
}
