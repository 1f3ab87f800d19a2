/*
 * Builds a synthetic 640×480 luminance frame holding a QR code and a Code 128. It checks that the
 * scanner from Scanner2Factory finds both codes, finds only the QR when cropped, and finds only
 * the Code 128 when restricted to that type. It also checks that both return once the restriction
 * is lifted and that a blank frame gives null. ScannerFragmentTest reuses frame and found, and
 * ScanActivityTest reuses frame and the dimensions.
 */
package com.dalvefen.sdk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Scanner2Test {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    /** A white luminance frame holding a QR code at the top left and a Code 128 at the bottom right. */
    public static byte[] frame() throws Exception {
        // One byte per pixel, row after row, WIDTH bytes per row with no padding: the layout
        // ZXingScanner.scan reads.
        byte[] frame = new byte[WIDTH * HEIGHT];
        Arrays.fill(frame, (byte) 255);
        // The 160×160 QR placed at (20, 20) spans 20..179 on both axes, inside a 260×260 crop at
        // the origin. The 300×80 Code 128 placed at (300, 360) spans x 300..599 and y 360..439,
        // outside that crop but inside the frame.
        draw(frame, new MultiFormatWriter().encode("qr text", BarcodeFormat.QR_CODE, 160, 160), 20, 20);
        draw(frame, new MultiFormatWriter().encode("CODE128", BarcodeFormat.CODE_128, 300, 80), 300, 360);
        return frame;
    }

    static void draw(byte[] frame, BitMatrix matrix, int left, int top) {
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Index (top + y) * WIDTH + left + x; set modules turn black (0) and the rest
                    // stay white. Nothing checks bounds, so a matrix past the right edge would
                    // wrap into the next row.
                    frame[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
    }

    /**
     * Keyed by text, so the comparison ignores the order of the results; a duplicate text keeps
     * the last type, and null results throw NullPointerException.
     */
    static Map<String, BarcodeType> found(ScanResult[] results) {
        Map<String, BarcodeType> found = new HashMap<>();
        for (ScanResult result : results) {
            found.put(result.getText(), result.getBarcodeType());
        }
        return found;
    }

    @Test
    public void decodesTheFrameWholeCroppedAndRestrictedToTypes() throws Exception {
        Scanner2 scanner = Scanner2Factory.getScanner(RuntimeEnvironment.getApplication());
        byte[] frame = frame();

        Map<String, BarcodeType> both = new HashMap<>();
        both.put("qr text", BarcodeType.QR_CODE);
        both.put("CODE128", BarcodeType.CODE_128);
        assertEquals(both, found(scanner.scan(frame, WIDTH, HEIGHT, null)));
        assertEquals(Map.of("qr text", BarcodeType.QR_CODE),
                found(scanner.scan(frame, WIDTH, HEIGHT, new Rect(0, 0, 260, 260))));

        // The restriction lives in the scanner's hints, so it also holds for the scan that
        // follows.
        scanner.setFormats(new BarcodeType[] {BarcodeType.CODE_128});
        assertEquals(Map.of("CODE128", BarcodeType.CODE_128),
                found(scanner.scan(frame, WIDTH, HEIGHT, null)));
        scanner.setFormats(null);
        assertEquals(both, found(scanner.scan(frame, WIDTH, HEIGHT, null)));

        byte[] blank = new byte[WIDTH * HEIGHT];
        Arrays.fill(blank, (byte) 255);
        assertNull(scanner.scan(blank, WIDTH, HEIGHT, null));
        // The engine version only has to be positive.
        assertTrue(Scanner2Constants.getEngineVersion() > 0);
    }
}
