package com.norsario.xueban.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Hanyu pinyin of a text (pinyin4j), so that a spoken reply can be matched by sound.
 */
public class HanyuPinyinHelper {
	/** Readings kept per text, so that a long text of polyphones stays small. */
	private static final int MAX_READINGS = 256;

	public HanyuPinyinHelper(Context context) {
	}

	/**
	 * Every reading of text, a polyphone giving one reading per pronunciation: "重庆" gives
	 * "zhongqing" and "chongqing" (with tones: "zhong4qing4", "chong2qing4"). Letters and digits stay
	 * as they are, in lower case; spaces and punctuation drop out. Null gives an empty list.
	 */
	public List<String> hanyuPinYinConvert(String text, boolean tone) {
		List<String> readings = new ArrayList<String>();
		if (text == null) {
			return readings;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(tone ? HanyuPinyinToneType.WITH_TONE_NUMBER : HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		readings.add("");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			Set<String> sounds = new LinkedHashSet<String>();
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null) {
					for (String p : pinyin) {
						sounds.add(p);
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (sounds.isEmpty()) {
				if (!Character.isLetterOrDigit(c)) {
					continue;
				}
				sounds.add(String.valueOf(c).toLowerCase(Locale.US));
			}
			Set<String> next = new LinkedHashSet<String>();
			for (String reading : readings) {
				for (String sound : sounds) {
					if (next.size() < MAX_READINGS) {
						next.add(reading + sound);
					}
				}
			}
			readings = new ArrayList<String>(next);
		}
		return readings;
	}
}
