package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.iflytek.cloud.SpeechRecognizer;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the start command (Start) and the tests: it starts stubs/server, lets every media
 * source play (Robolectric's MediaPlayer plays only sources it has media info for), runs the main looper while
 * the app's background threads talk to the server, and saves pictures of screens.
 */
public final class Host {
    private Host() {
    }

    public static void setUp() throws Exception {
        StubServer.start();
        SpeechRecognizer.clearHeard();
        // a device with its shared storage mounted, where the app keeps its books, downloads and caches
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
    }

    /** After its time, settle waits on while stubs/server has been quiet for less than this (ms). */
    private static final long QUIET = 500;
    /** The longest settle waits on after its time (ms). */
    private static final long CAP = 20000;

    /**
     * Runs the main looper for ms of real time, so answers from the server reach the screen, and then on while
     * stubs/server is answering a request or answered one less than QUIET ms ago, up to CAP ms more: on a busy
     * machine answers come late, and the app's threads need a moment to hand them to the screen. A wait that
     * ends at its cap proves nothing; the caller's checks decide.
     */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            main.idle();
            long now = System.currentTimeMillis();
            if (now >= end + CAP || now >= end && StubServer.quietFor() >= QUIET) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        main.idle();
    }

    /** Moves the clock on by ms, running what the screen has posted for that time. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Saves a picture of the activity's window as target/shots/NAME.png and returns the file. */
    public static File shot(Activity activity, String name) throws IOException {
        View v = activity.getWindow().getDecorView();
        int w = v.getWidth() > 0 ? v.getWidth() : 480;
        int h = v.getHeight() > 0 ? v.getHeight() : 800;
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File(System.getProperty("shots.dir", "target/shots"));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        FileOutputStream o = new FileOutputStream(f);
        try {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } finally {
            o.close();
        }
        return f;
    }
}
