// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: the stand-in's own
// helper, not an SDK class.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * The one microphone that recognizers and evaluators share. It hears no audio: the host's part
 * says the user's words through SpeechRecognizer.hear(text), and they wait here, in order, until
 * an engine listens.
 */
final class Microphone {
    /** An engine that is listening with nothing heard yet. */
    interface Ear {
        /** Runs on the main thread when words were said; the engine takes them with poll(). */
        void heard();
    }

    private static final LinkedList<String> SAID = new LinkedList<String>();
    private static Ear sWaiting;

    private Microphone() {
    }

    static void say(String text) {
        synchronized (SAID) {
            SAID.add(text);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Ear ear = sWaiting;
                if (ear != null) {
                    ear.heard();
                }
            }
        });
    }

    /** The oldest words said and not yet taken, or null. */
    static String poll() {
        synchronized (SAID) {
            return SAID.poll();
        }
    }

    static void listen(Ear ear) {
        sWaiting = ear;
    }

    static void unlisten(Ear ear) {
        if (sWaiting == ear) {
            sWaiting = null;
        }
    }

    static void clear() {
        synchronized (SAID) {
            SAID.clear();
        }
        sWaiting = null;
    }
}
