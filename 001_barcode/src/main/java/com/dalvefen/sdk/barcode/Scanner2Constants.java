package com.dalvefen.sdk.barcode;

public class Scanner2Constants {
	/**
	 * Only static members are useful here, since the public constructor always throws.
	 */
	public Scanner2Constants() { throw new RuntimeException("Stub!"); }

	public static float getEngineVersion() { throw new RuntimeException("Stub!"); }
	
	public static final String PARAM_LICENSE_KEY = "license_key";
}
