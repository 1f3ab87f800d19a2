package com.dalvefen.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.dalvefen.sdk.barcode.ScannerIntent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @Test
    public void answersAScanRequestWithTheTextAndTypeOfEachBarcode() throws Exception {
        int width = 640;
        int height = 480;
        byte[] frame = new byte[width * height];
        Arrays.fill(frame, (byte) 255);
        draw(frame, width, new MultiFormatWriter().encode("qr text", BarcodeFormat.QR_CODE, 160, 160), 20, 20);
        draw(frame, width, new MultiFormatWriter().encode("CODE128", BarcodeFormat.CODE_128, 300, 80), 300, 360);

        Activity activity = Device.scan(frame, width, height, "QR_CODE", "CODE_128");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Bundle> answer = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(ScannerIntent.RESULT_EXTRA_SCAN_RESULT);
        Map<String, String> found = new HashMap<>();
        for (Bundle barcode : answer) {
            found.put(barcode.getString(ScannerIntent.RESULT_EXTRA_BARCODE_TEXT),
                    barcode.getString(ScannerIntent.RESULT_EXTRA_BARCODE_TYPE));
        }
        assertEquals(Map.of("qr text", "QR_CODE", "CODE128", "CODE_128"), found);
    }

    private static void draw(byte[] frame, int width, BitMatrix matrix, int left, int top) {
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
    }
}
