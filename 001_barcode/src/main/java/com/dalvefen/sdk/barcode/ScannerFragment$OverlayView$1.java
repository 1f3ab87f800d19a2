package com.dalvefen.sdk.barcode;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ScannerFragment$OverlayView$1 extends Animation {
    /**
     *
     * @throws RuntimeException stub
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime runs from 0 to 1 across the animation, after the interpolator is
        // applied.
        throw new RuntimeException("stub");
    }
}
