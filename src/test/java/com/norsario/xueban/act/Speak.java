package com.norsario.xueban.act;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;

import org.robolectric.Robolectric;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tests' user: speaks into the ActVoice a screen has opened, and reads what a view shows. */
final class Speak {
    private Speak() {
    }

    /** Runs the ActVoice that caller started last, says text into it and hands its answer back to caller. */
    static void say(Activity caller, String text) {
        Intent voice = shadowOf(caller).getNextStartedActivity();
        assertEquals(ActVoice.class.getName(), voice.getComponent().getClassName());
        ActVoice dialog = Robolectric.buildActivity(ActVoice.class, voice).setup().get();
        SpeechRecognizer.hear(text);
        Host.settle(50);
        shadowOf(caller).receiveResult(voice, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** The text of every shown TextView under v, in order. */
    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
