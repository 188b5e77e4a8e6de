package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric, or the activity
 * that -Dstart.activity names (with -Dstart.extras, or -Dstart.action for an implicit intent), as another
 * app's intent would; then follows each screen the app opens, prints it and saves a PNG of it under
 * target/shots. -Dstart.say gives what the user says to the speech recognizer (utterances split by ';').
 * -Dstart.steps bounds the number of screens; -Dstart.wait the seconds of clock a screen gets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = firstIntent(app);
        for (String said : System.getProperty("start.say", "").split(";")) {
            if (!said.isEmpty()) {
                SpeechRecognizer.hear(said);
            }
        }
        int steps = Integer.getInteger("start.steps", 4);
        long wait = Long.getLong("start.wait", 6) * 1000;
        for (int step = 1; intent != null && step <= steps; step++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            c.get().onWindowFocusChanged(true);
            Activity a = c.get();
            for (long t = 0; t < wait; t += 500) {
                Host.settle(200);
                Host.advance(500);
            }
            Host.settle(500);
            String name = step + "-" + cls.getSimpleName();
            System.out.println("screen " + step + ": " + cls.getName() + " -> " + Host.shot(a, name));
            intent = shadowOf(a).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null && resolve(app, intent) == null) {
                System.out.println("  (leaves the app: " + intent + ")");
                intent = shadowOf(a).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() == null) {
                intent.setComponent(resolve(app, intent));
            }
        }
    }

    private static Intent firstIntent(Application app) {
        String name = System.getProperty("start.activity", "");
        String action = System.getProperty("start.action", "");
        Intent i;
        if (!action.isEmpty()) {
            i = new Intent(action);
            i.setComponent(resolve(app, i));
        } else if (!name.isEmpty()) {
            i = new Intent().setClassName(app, name);
        } else {
            i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // extras: name=value pairs split by ';', value typed by a prefix: i: int, b: boolean, l: long, else text
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String k = pair.substring(0, eq).trim();
            String v = pair.substring(eq + 1);
            if (k.startsWith("i:")) {
                i.putExtra(k.substring(2), Integer.parseInt(v));
            } else if (k.startsWith("b:")) {
                i.putExtra(k.substring(2), Boolean.parseBoolean(v));
            } else if (k.startsWith("l:")) {
                i.putExtra(k.substring(2), Long.parseLong(v));
            } else {
                i.putExtra(k, v);
            }
        }
        return i;
    }

    private static ComponentName resolve(Application app, Intent i) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(i, 0);
        if (found.isEmpty()) {
            return null;
        }
        return new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }
}
