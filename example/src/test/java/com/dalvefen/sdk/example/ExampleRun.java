/*
 * Reads the picture named by the picture property and converts it to an 8-bit luminance array. It
 * scans the array through Device.scan, the way another app's request reaches ScanActivity, then
 * prints the answer and the phrases registered with the speech service. Nothing is asserted, so a
 * missing or unreadable picture only prints a message and the test passes.
 */
package com.dalvefen.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.dalvefen.sdk.barcode.ScannerIntent;
import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Runs the example on a picture: mvn -q -pl example -am test -Dtest=ExampleRun
 * -Dsurefire.failIfNoSpecifiedTests=false -Dpicture=/ABSOLUTE/PATH [-Dtypes=QR_CODE,CODE_128]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        String path = System.getProperty("picture", "");
        File file = new File(path);
        // ImageIO.read returns null for a format it cannot decode, so one null check covers a
        // missing file and an unreadable one.
        BufferedImage picture = file.isFile() ? ImageIO.read(file) : null;
        if (picture == null) {
            System.out.println(file.isFile() ? "Not a PNG or JPEG picture: " + path : "No such file: " + path);
            return;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = picture.getRGB(x, y);
                // Weighted sum of red, green and blue over 1000; pure red 255 gives 76245 / 1000 =
                // 76, and white gives 255. Alpha is masked off, and values above 127 become
                // negative bytes that ZXing reads back as unsigned.
                luminance[y * width + x] = (byte) ((299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000);
            }
        }
        String types = System.getProperty("types", "");
        // An empty types property passes no types, so the request carries no restriction.
        Activity activity = Device.scan(luminance, width, height, types.isEmpty() ? new String[0] : types.split(","));

        // Only onScanResult sets RESULT_OK; any other code is reported as no barcode.
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
            System.out.println("No barcode found in " + path);
        } else {
            for (Bundle barcode : shadowOf(activity).getResultIntent()
                    .<Bundle>getParcelableArrayListExtra(ScannerIntent.RESULT_EXTRA_SCAN_RESULT)) {
                System.out.println(barcode.getString(ScannerIntent.RESULT_EXTRA_BARCODE_TYPE) + ": "
                        + barcode.getString(ScannerIntent.RESULT_EXTRA_BARCODE_TEXT));
            }
        }
        // The list includes "cancel scan", which ScanActivity registers in onCreate.
        System.out.println("Phrases the app registered: " + new DalvefenSpeechClient(activity).getPhrases());
    }
}
