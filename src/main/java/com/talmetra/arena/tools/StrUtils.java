package com.talmetra.arena.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

public class StrUtils {

	/** A duration in ms as minutes and seconds, e.g. 65000 gives "1分05秒", 9000 gives "9秒". */
	public static String formatDuring(long ms) {
		long seconds = ms / 1000;
		long minutes = seconds / 60;
		seconds %= 60;
		if (minutes == 0) {
			return seconds + "秒";
		}
		return minutes + "分" + (seconds < 10 ? "0" : "") + seconds + "秒";
	}

	/**
	 * A poem as a grid for PoemView: one pair of rows per line (split at punctuation), the pinyin
	 * with tone marks above the characters, as wide as the longest line. Null for empty text.
	 */
	public static String[][] getFinalString(String text) {
		if (text == null) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		int col = 0;
		for (String line : text.split("[，。！？；、,.!?;\\s]+")) {
			if (line.length() > 0) {
				lines.add(line);
				col = Math.max(col, line.length());
			}
		}
		if (lines.isEmpty()) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		String[][] grid = new String[lines.size() * 2][col];
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			for (int j = 0; j < line.length(); j++) {
				char c = line.charAt(j);
				grid[i * 2 + 1][j] = String.valueOf(c);
				try {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
					grid[i * 2][j] = pinyin == null || pinyin.length == 0 ? null : pinyin[0];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					grid[i * 2][j] = null;
				}
			}
		}
		return grid;
	}
}
