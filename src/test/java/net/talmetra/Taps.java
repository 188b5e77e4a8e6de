package net.talmetra;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;

/** Test help for the drills: a finger's press and release on a view, as the screens listen for. */
public final class Taps {
    private Taps() {
    }

    /** Runs n ticks of a chronometer's listener (Robolectric keeps the window hidden, so chronometers do not tick). */
    public static void tick(Chronometer c, int n) {
        for (int i = 0; i < n; i++) {
            c.getOnChronometerTickListener().onChronometerTick(c);
        }
    }

    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
