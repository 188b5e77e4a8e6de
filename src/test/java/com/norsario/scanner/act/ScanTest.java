/*
 * Covers the path from the old scanner home to a chapter, and the link routing done by ScanSucess.
 * The first test clicks the scanner button on Main and writes a QR code image for the capture
 * screen to read through the camera.picture property. It then opens the resulting Chinese screen
 * and checks its chapter name and page count. The second test hands strings straight to ScanSucess
 * and reads which activity it starts. On the app's hosts the path letter and tp choose the screen,
 * the other host goes to the web view, and a bare digit string opens book info.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norsario.scanner.handler.ScanSucess;
import com.norsario.xueban.R;
import com.norsario.xueban.act.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old scanner home opens the QR scanner, a scanned code opens its screen; the links the app builds reach theirs. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The camera stand-in's picture: a QR code holding text. */
    private static void holdBeforeLens(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // In TYPE_INT_RGB, 0 is black and 0xFFFFFF is white, so dark modules become black
                // pixels.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // Every call writes to the same fixed path under target, so the latest code replaces the
        // previous image.
        File f = new File("target/qr-scan.png");
        ImageIO.write(img, "png", f);
        System.setProperty("camera.picture", f.getAbsolutePath());
    }

    @Test
    public void scannedCodeOpensTheChapter() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.scanner).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

        holdBeforeLens("http://d.app.example/s/s?id=5&cp=1&tp=1");
        Activity capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        Host.advance(600);
        Intent next = shadowOf(capture).getNextStartedActivity();
        // A /s/s code with tp=1 opens the Chinese chapter screen.
        assertEquals(Chinese.class.getName(), next.getComponent().getClassName());

        Chinese chinese = Robolectric.buildActivity(Chinese.class, next).setup().get();
        Host.settle(1500);
        assertEquals("1 天地人", ((TextView) chinese.findViewById(R.id.chapter_name)).getText().toString());
        assertEquals(2, ((ViewPager) chinese.findViewById(R.id.mViewPager)).getAdapter().getCount());
        Host.advance(100);
        Host.shot(chinese, "chinese");
    }

    private static String route(String url) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new ScanSucess(from, url);
        // The string must start an activity; otherwise getNextStartedActivity returns null and
        // reading its component throws.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void linksReachTheirScreens() {
        // as Menu, MathsMenu and ActTeacher build them
        assertEquals(FigureMain.class.getName(), route("http://d.learning.example/s/s?id=5&cp=1&tp=5"));
        assertEquals(English.class.getName(), route("http://d.learning.example/s/e?id=37&cp=1&tp=1"));
        assertEquals(MathPlayer.class.getName(), route("http://d.studyapp.example/s/m?id=3&cp=1&tp=1"));
        assertEquals(Listen.class.getName(), route("http://media.example/s/s?id=5&cp=1&tp=3"));
        // other links open in the web view, anything else is a product code
        assertEquals(MyWebView.class.getName(), route("http://www.tutor.example/s/s?id=5&cp=1&tp=1"));
        // A plain digit string with no scheme or host opens BookInfo.
        assertEquals(BookInfo.class.getName(), route("9787107180611"));
    }
}
