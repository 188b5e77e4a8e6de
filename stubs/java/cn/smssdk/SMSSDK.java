// Stand-in for Mob's SMS verification SDK (cn.smssdk.SMSSDK), an outside sign-in service that no registry
// serves and that is not rebuilt. No text message leaves the machine: getVerificationCode issues a 4-digit
// code for the phone number (two random digits, two check digits the app's server can verify) and keeps it
// (getLastCode/getLastPhone), where the host or a test reads it as the user would read the SMS, and reports
// the event to the registered handlers on the main thread, as the real SDK reports its answers. An empty or
// non-numeric number, or a call before initSDK, is refused with an error whose message is JSON with a "detail"
// text.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SMSSDK {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = 1;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Random random = new Random();
    private static String appKey;
    private static String lastPhone;
    private static String lastCode;

    /** Called once by the Application with the app's key and secret. */
    public static synchronized void initSDK(Context context, String appKey, String appSecret) {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            SMSSDK.appKey = appKey;
        }
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** "Sends" a new code to the phone number; country is the calling code ("86"), null for the default. */
    public static synchronized void getVerificationCode(String country, String phone) {
        if (appKey == null) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"detail\":\"短信服务未初始化\"}"));
            return;
        }
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"detail\":\"请填写正确的手机号码\"}"));
            return;
        }
        lastPhone = phone;
        // Two random digits and two check digits from the number and those two, by which the app's server
        // (stubs/server, Home.smsCodeValid) tells a code issued for the number from a wrong one.
        String head = String.format(Locale.US, "%02d", random.nextInt(100));
        lastCode = head + String.format(Locale.US, "%02d", Math.floorMod(("sms:" + phone + ":" + head).hashCode(), 100));
        Log.i("SMSSDK", "verification code for +" + (country == null ? "86" : country) + " " + phone);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
    }

    /** The code last issued, as the SMS would show it; null before any. */
    public static synchronized String getLastCode() {
        return lastCode;
    }

    /** The phone number the last code was issued for. */
    public static synchronized String getLastPhone() {
        return lastPhone;
    }

    private static void report(final int event, final int result, final Object data) {
        final List<EventHandler> targets = new ArrayList<EventHandler>(handlers);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : targets) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
