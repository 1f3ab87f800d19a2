package com.dalvefen.sdk.barcode;

import android.content.Context;
import android.view.OrientationEventListener;

class ScannerFragment$1 extends OrientationEventListener {
    /**
     *
     * @throws RuntimeException stub
     */
    ScannerFragment$1(Context context) {
        super(context);
        // Java requires super(context) first; the throw follows it, so construction never
        // completes.
        throw new RuntimeException("stub");
    }

    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    public void onOrientationChanged(int orientation) {
        // orientation is in degrees, 0 to 359, or ORIENTATION_UNKNOWN when the device lies flat.
        throw new RuntimeException("stub");
    }
}
