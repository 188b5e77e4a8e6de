// Part of the stand-in for the lyric view library me.wcy.lrcview (the app uses a modified copy that no
// registry serves): reads LRC text into timed lines and formats play times. Does the real work.
package me.wcy.lrcview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcUtils {

    /** One time tag: [mm:ss], [mm:ss.x], [mm:ss.xx] or [mm:ss.xxx] (also with ':' before the fraction). */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /** A lyric line and the time (ms) it starts at. */
    static class Entry implements Comparable<Entry> {
        final long time;
        final String text;

        Entry(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Entry other) {
            return time < other.time ? -1 : (time == other.time ? 0 : 1);
        }
    }

    /**
     * Reads LRC text: each line may start with several time tags, each giving the line's text at that time.
     * Lines without a time tag (such as [ti:...] or [ar:...]) are skipped. The result is sorted by time.
     */
    static List<Entry> parse(String lrcText) {
        List<Entry> entries = new ArrayList<Entry>();
        if (lrcText == null) {
            return entries;
        }
        for (String raw : lrcText.split("\\r?\\n|\\r")) {
            String line = raw.trim();
            Matcher m = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<Long>();
            int end = 0;
            while (m.find(end) && m.start() == end) {
                long min = Long.parseLong(m.group(1));
                long sec = Long.parseLong(m.group(2));
                long ms = 0;
                String fraction = m.group(3);
                if (fraction != null) {
                    ms = Long.parseLong(fraction);
                    if (fraction.length() == 1) {
                        ms *= 100;
                    } else if (fraction.length() == 2) {
                        ms *= 10;
                    }
                }
                times.add(min * 60000 + sec * 1000 + ms);
                end = m.end();
            }
            String text = line.substring(end).trim();
            for (Long time : times) {
                entries.add(new Entry(time, text));
            }
        }
        Collections.sort(entries);
        return entries;
    }

    /** Seconds as "mm:ss". */
    public static String secToTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
