/*
 * Creates a ZXingScanner, hands it an optional engine bundle, and returns it through the Scanner2
 * interface.
 */
package com.dalvefen.sdk.barcode;

import android.content.Context;
import android.os.Bundle;

public class Scanner2Factory {
    public Scanner2Factory() { throw new RuntimeException("Stub!"); }

    public static Scanner2 getScanner(Context context, Bundle engineBundle) throws Exception {
        Scanner2 scanner = new ZXingScanner();
        // The bundle is applied before returning, and may be null, as the overload below passes.
        scanner.setEngineBundle(engineBundle);
        return scanner;
    }

    public static Scanner2 getScanner(Context context) throws Exception {
        return getScanner(context, null);
    }
}
