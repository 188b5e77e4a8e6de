/*
 * Feeds the QR scanner a generated code image and checks that it launches the screen the code
 * names. With no picture set, the first wait must start nothing. The test then draws the code into
 * a bitmap, saves it as a PNG and points the camera.picture system property at the file. After a
 * second wait it expects Word, with the code passed as the url extra. tearDown clears the property
 * so later tests start without a picture.
 */
package com.norsario.scanner.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The scanner reads the QR code before the camera and opens the code's screen through ScanSucess. */
@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.picture");
    }

    @Test
    public void scansACodeIntoItsScreen() throws Exception {
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, new Intent()).setup().get();
        Host.advance(1000);
        assertNull(shadowOf(capture).getNextStartedActivity()); // nothing before the lens yet

        String code = "http://d.app.example/s/s?id=3&cp=1&tp=2";
        // The ZXing matrix is 240 by 240, and true marks a dark module; the loop copies each cell
        // to one pixel, black or white.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("code", ".png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.setProperty("camera.picture", file.getPath());
        Host.advance(1000);

        Intent next = shadowOf(capture).getNextStartedActivity();
        // A /s/s code with tp=2 is routed to the Word screen.
        assertEquals(Word.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("url"));
    }
}
