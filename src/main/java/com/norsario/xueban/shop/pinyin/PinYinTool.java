package com.norsario.xueban.shop.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * The initials of the shop's alphabetical index (pinyin4j).
 */
public class PinYinTool {
	/** The index's labels: A to Z, then "#" for names that start with no letter. */
	public static String[] pinyin = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * The index in pinyin of name's initial: its first letter, or the first letter of its first
	 * character's pinyin ("语文" gives 24, "Y"). Names that start otherwise give the index of "#".
	 */
	public static int getFirstChar(String name) {
		int other = pinyin.length - 1;
		if (name == null || name.trim().isEmpty()) {
			return other;
		}
		char c = name.trim().charAt(0);
		if (c < 128) {
			c = Character.toUpperCase(c);
			return c >= 'A' && c <= 'Z' ? c - 'A' : other;
		}
		String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
		if (py != null && py.length > 0 && !py[0].isEmpty()) {
			char initial = Character.toUpperCase(py[0].charAt(0));
			if (initial >= 'A' && initial <= 'Z') {
				return initial - 'A';
			}
		}
		return other;
	}
}
