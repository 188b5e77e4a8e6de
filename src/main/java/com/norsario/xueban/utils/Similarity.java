package com.norsario.xueban.utils;

/**
 * How alike two texts are, from 0 (no character lines up) to 1 (equal).
 */
public class Similarity {

	/**
	 * 1 minus the edit distance (characters inserted, deleted or replaced) over the longer
	 * length. Example: "小红帽" and "小红帽的故事" give 1 - 3/6 = 0.5. Null gives 0; two empty
	 * texts give 1.
	 */
	public static double SimilarDegree(String strA, String strB) {
		if (strA == null || strB == null) {
			return 0;
		}
		int longer = Math.max(strA.length(), strB.length());
		if (longer == 0) {
			return 1;
		}
		return 1 - (double) editDistance(strA, strB) / longer;
	}

	private static int editDistance(String a, String b) {
		int[] prev = new int[b.length() + 1];
		int[] cur = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			prev[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			cur[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int replace = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
				cur[j] = Math.min(replace, Math.min(prev[j], cur[j - 1]) + 1);
			}
			int[] t = prev;
			prev = cur;
			cur = t;
		}
		return prev[b.length()];
	}
}
