package com.dalvefen.sdk.barcode;

import android.content.Context;
import android.os.Bundle;

public class Scanner2Factory {
    public Scanner2Factory() { throw new RuntimeException("Stub!"); }

    /**
     * Both overloads declare a checked Exception, so callers must catch or rethrow it.
     */
    public static Scanner2 getScanner(Context context, Bundle engineBundle) throws Exception { throw new RuntimeException("Stub!"); }

    public static Scanner2 getScanner(Context context) throws Exception { throw new RuntimeException("Stub!"); }
}
