/*
 * Drives the account screens under Robolectric. Each activity is built from an Intent, then its
 * views, toasts, started intents, result codes and the app's shared preferences are checked.
 * Several tests chain screens by taking the Intent one activity started from its shadow and
 * building the next activity from it, so sign-up runs LoginActivity, then PhoneLoginActivity, then
 * VerifyActivity, then back to LoginActivity. Steps that wait on a server are followed by
 * Host.settle before anything is asserted. SMS codes are read back from SMSSDK.getLastCode rather
 * than typed as constants.
 */
package com.norsario.ui.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Reads a view's text by id. The view must be a TextView or a subclass such as EditText, or
     * the cast throws; an id absent from the layout gives a NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** About's QR entry shows a QR code that decodes to the sign-up link naming the account. */
    @Test
    public void qrCodeHoldsTheAccountsSignUpLink() throws Exception {
        // The phone extra is the only input; the number is then read back both from the label and
        // from the QR image.
        QRActivity qr = Robolectric.buildActivity(QRActivity.class,
                new Intent().putExtra("phone", "13800000000")).setup().get();
        assertEquals("13800000000", text(qr, R.id.phone));
        // The ImageView's drawable must be a BitmapDrawable for this cast to hold.
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        // Copies every pixel row by row into one ARGB array; the stride equals the width, so the
        // rows are packed with no gap, which is the layout RGBLuminanceSource expects.
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        // HybridBinarizer turns the luminance source into black and white before QRCodeReader
        // decodes it; an image with no readable code makes decode throw, which fails the test.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
        // The decoded link must end in f= followed by exactly the number given in the extra.
        assertEquals("http://www.edu-app.example:8080/location/register.html?f=13800000000", decoded);
    }

    /** The VIP centre page (as About opens it) shows its title and loads the address. */
    @Test
    public void webActivityLoadsThePage() {
        // WebActivity reads both extras: the title goes to the title bar and the url to the
        // WebView.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("url", "http://cz.vip-center.example/a").putExtra("extra_title", "会员中心")).setup().get();
        assertEquals("会员中心", text(web, R.id.title));
        // The shadow records the last URL given to loadUrl, so this proves the WebView was told to
        // load the address, not just that it exists.
        assertEquals("http://cz.vip-center.example/a",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A learning card (About's card_pay) is refused by the licence server; nothing is kept. */
    @Test
    public void registerCardIsRefused() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        ((EditText) reg.findViewById(R.id.card_number)).setText("88886666");
        // The licence check answers later, so Host.settle must run before the result text is read;
        // read too early, the label would not yet hold the refusal.
        reg.findViewById(R.id.confirm).performClick();
        Host.settle(1500);
        assertEquals("学习卡无效，请检查卡号", text(reg, R.id.result));
        assertFalse(reg.isFinishing());
        // register_info reads back as the default empty string, showing the refused card was never
        // stored.
        assertEquals("", prefs(reg).getString("register_info", ""));
    }

    /** LoginActivity's sign-up opens PhoneLoginActivity, which hands a valid number on to VerifyActivity. */
    @Test
    public void phoneLoginOpensVerify() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // PhoneLoginActivity is built from the Intent LoginActivity started, so any extras
        // LoginActivity put on it are carried over, and the sign-up title depends on them.
        login.findViewById(R.id.btn_registe_phone).performClick();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("手机注册", text(phone, R.id.title));
        EditText number = (EditText) phone.findViewById(R.id.phone_number);
        // Seven digits are refused: the click starts no activity.
        number.setText("1380000");
        phone.findViewById(R.id.get_code).performClick();
        assertNull(shadowOf(phone).getNextStartedActivity());
        // With eleven digits the click starts VerifyActivity, passing the number and the country
        // code 86.
        number.setText("13800000000");
        phone.findViewById(R.id.get_code).performClick();
        Intent verify = shadowOf(phone).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("13800000000", verify.getStringExtra("phone_number"));
        assertEquals("86", verify.getStringExtra("country_code"));
    }

    /** About's settings show the FAQ page and sign out (result LOGIN_OUT, account forgotten). */
    @Test
    public void aboutUsSignsOut() {
        SharedPreferences p = prefs(org.robolectric.RuntimeEnvironment.getApplication());
        // commit writes the account synchronously, so it is in place before AboutUsActivity is
        // created and reads it.
        p.edit().putString("login_phone", "13800000000").putString("login_pwd", "x").commit();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, new Intent()).setup().get();
        about.findViewById(R.id.faq).performClick();
        // The FAQ click must start an activity whose url extra equals About.FAQ_URL.
        assertEquals(com.norsario.ui.fragment.About.FAQ_URL,
                shadowOf(about).getNextStartedActivity().getStringExtra("url"));
        about.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.LOGIN_OUT, shadowOf(about).getResultCode());
        // After logout login_phone reads back as the default, so the stored phone number was
        // removed.
        assertEquals("", p.getString("login_phone", ""));
    }

    /** An account registered with the SMS code signs in; About shows it, its membership ended (unpaid). */
    @Test
    public void registeredAccountSignsIn() throws Exception {
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, new Intent()
                .putExtra("phone_number", "13811112222").putExtra("country_code", "86")).setup().get();
        Host.settle(200);
        // The code sent for this number is read from SMSSDK. The loop puts its first four
        // characters, one per box, into the four single-digit fields, so a code shorter than four
        // characters would throw.
        String code = cn.smssdk.SMSSDK.getLastCode();
        int[] boxes = {R.id.code1, R.id.code2, R.id.code3, R.id.code4};
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        ((EditText) verify.findViewById(R.id.set_password)).setText("abc123");
        ((EditText) verify.findViewById(R.id.set_password_again)).setText("abc123");
        verify.findViewById(R.id.confirm).performClick();
        Host.settle(1500);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.userEmail)).setText("13811112222");
        ((EditText) login.findViewById(R.id.userPwd)).setText("abc123");
        login.findViewById(R.id.userSubmitLogin).performClick();
        Host.settle(1500);
        // A successful sign-in finishes LoginActivity with result code 13; a refused one stays
        // open and shows a toast, as the later tests check.
        assertEquals(13, shadowOf(login).getResultCode());

        Main main = Robolectric.buildActivity(Main.class, new Intent()).setup().get();
        // The "my" tab is switched by an ACTION_UP touch event at 0,0 sent straight to the view,
        // not by performClick.
        main.findViewById(R.id.item_my).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0, 0, 0));
        Host.settle(1500);
        assertEquals("13811112222", text(main, R.id.account));
        // The membership date must be today, in year-month-day form with a trailing space,
        // followed by 到期. The membership therefore ends on the sign-up day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd ").format(new Date()) + "到期", text(main, R.id.vip_date));
        Host.advance(1000);
        // Host.advance runs first so the screenshot named "about" is taken after time has moved
        // on.
        Host.shot(main, "about");
        main.findViewById(R.id.version).performClick();
        Host.settle(1000);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.share).performClick();
        // The share click opens a dialog; its weixin entry must give the not-installed toast.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        assertEquals(main.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /** Login's forgot-password path resets an account's password with the SMS code; only the new one signs in. */
    @Test
    public void forgottenPasswordIsReset() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("找回密码", text(phone, R.id.title));
        ((EditText) phone.findViewById(R.id.phone_number)).setText("13600000000");
        phone.findViewById(R.id.get_code).performClick();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        assertEquals("重置密码", text(verify, R.id.title));
        String code = cn.smssdk.SMSSDK.getLastCode();
        int[] boxes = {R.id.code1, R.id.code2, R.id.code3, R.id.code4};
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        ((EditText) verify.findViewById(R.id.set_password)).setText("new456");
        ((EditText) verify.findViewById(R.id.set_password_again)).setText("new456");
        verify.findViewById(R.id.confirm).performClick();
        Host.settle(1500);
        // forgetpwd is static, so it outlives this LoginActivity and this test; it is cleared
        // before the next LoginActivity is built.
        LoginActivity.forgetpwd = false;
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.userEmail)).setText("13600000000");
        ((EditText) login.findViewById(R.id.userPwd)).setText("123456");
        // 123456 is tried first and refused; new456 then signs in. Together they show the reset
        // replaced the password rather than adding one.
        login.findViewById(R.id.userSubmitLogin).performClick();
        Host.settle(1500);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.userPwd)).setText("new456");
        login.findViewById(R.id.userSubmitLogin).performClick();
        Host.settle(1500);
        assertEquals(13, shadowOf(login).getResultCode());
    }

    /** Wrong SMS code and wrong password are refused; the price comes over https, and nothing is paid. */
    @Test
    public void refusalsAndUnpaidOrder() {
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, new Intent()
                .putExtra("phone_number", "13811113333").putExtra("country_code", "86")).setup().get();
        String code = cn.smssdk.SMSSDK.getLastCode();
        // Changes only the last digit. With code 4821, (1 + 1) % 10 gives 2, so wrong is 4822; a
        // last digit of 9 wraps to 0. Subtracting '0' from the char gives the digit as an int,
        // which the concatenation appends as text.
        String wrong = code.substring(0, 3) + (code.charAt(3) - '0' + 1) % 10;
        int[] boxes = {R.id.code1, R.id.code2, R.id.code3, R.id.code4};
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(wrong.substring(i, i + 1));
        }
        ((EditText) verify.findViewById(R.id.set_password)).setText("abc123");
        ((EditText) verify.findViewById(R.id.set_password_again)).setText("abc123");
        verify.findViewById(R.id.confirm).performClick();
        Host.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code starts no activity.
        assertNull(shadowOf(verify).getNextStartedActivity());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.userEmail)).setText("13900000000");
        ((EditText) login.findViewById(R.id.userPwd)).setText("654321");
        login.findViewById(R.id.userSubmitLogin).performClick();
        Host.settle(1500);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // A phone number is stored so PayActivity has an account. The price is then shown once the
        // price request has settled.
        prefs(login).edit().putString("login_phone", "13900000000").commit();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()).setup().get();
        Host.settle(1500);
        assertEquals("198.0", text(pay, R.id.price2));
        pay.findViewById(R.id.pay_btn).performClick();
        Host.settle(1000);
        pay.findViewById(R.id.back).performClick();
        // Going back before any payment completes finishes with result code 0, which is
        // Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }

    /**
     * Opens the private preferences file named after the package, where these tests find
     * login_phone and register_info.
     */
    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }
}
