package com.norsario.ui.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** J05: About's QR entry shows a QR code that decodes to the sign-up link naming the account. */
    @Test
    public void qrCodeHoldsTheAccountsSignUpLink() throws Exception {
        QRActivity qr = Robolectric.buildActivity(QRActivity.class,
                new Intent().putExtra("phone", "13800000000")).setup().get();
        assertEquals("13800000000", text(qr, R.id.phone));
        Host.shot(qr, "qr_code");
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
        assertEquals("http://www.edu-app.example:8080/location/register.html?f=13800000000", decoded);
    }

    /** J05: the VIP centre page (as About opens it) shows its title and loads the address. */
    @Test
    public void webActivityLoadsThePage() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("url", "http://cz.vip-center.example/a").putExtra("extra_title", "会员中心")).setup().get();
        assertEquals("会员中心", text(web, R.id.title));
        assertEquals("http://cz.vip-center.example/a",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
