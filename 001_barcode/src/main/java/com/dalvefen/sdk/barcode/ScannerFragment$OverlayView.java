package com.dalvefen.sdk.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class ScannerFragment$OverlayView extends View {
    /**
     *
     * @throws RuntimeException stub
     */
    public ScannerFragment$OverlayView(ScannerFragment fragment, Context context) {
        super(context);
        // super(context) must run first; fragment is never stored because the throw follows.
        throw new RuntimeException("stub");
    }

    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // left, top, right and bottom are relative to the parent view.
        throw new RuntimeException("stub");
    }

    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Throws on every draw pass, so nothing is ever drawn.
        throw new RuntimeException("stub");
    }
}
