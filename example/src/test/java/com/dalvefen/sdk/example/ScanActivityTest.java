/*
 * Checks end to end that ScanActivity answers a scan request for the shared test frame with
 * RESULT_OK and one Bundle per barcode, carrying its text and its type's name.
 */
package com.dalvefen.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.dalvefen.sdk.barcode.Scanner2Test;
import com.dalvefen.sdk.barcode.ScannerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @Test
    public void answersAScanRequestWithTheTextAndTypeOfEachBarcode() throws Exception {
        // No scanning rectangle is given, so both codes in the frame are expected.
        Activity activity = Device.scan(Scanner2Test.frame(), Scanner2Test.WIDTH, Scanner2Test.HEIGHT, "QR_CODE", "CODE_128");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Bundle> answer = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(ScannerIntent.RESULT_EXTRA_SCAN_RESULT);
        // Keyed by text, so the check ignores the order of the answer's Bundles.
        Map<String, String> found = new HashMap<>();
        for (Bundle barcode : answer) {
            found.put(barcode.getString(ScannerIntent.RESULT_EXTRA_BARCODE_TEXT),
                    barcode.getString(ScannerIntent.RESULT_EXTRA_BARCODE_TYPE));
        }
        assertEquals(Map.of("qr text", "QR_CODE", "CODE128", "CODE_128"), found);
    }
}
