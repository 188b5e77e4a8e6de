package com.norsario.scanner.utils;

/**
 * Reads query parameters from the app's scanned and built URLs ("...?tp=1&id=5&k=/a/b.mp4").
 */
public class UrlTool {

	/**
	 * The value of the query parameter name, as written (not decoded; it may hold '/'), or null
	 * when the URL has no such parameter.
	 */
	public static String getValue(String url, String name) {
		int q = url.indexOf('?');
		String query = q >= 0 ? url.substring(q + 1) : url;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return pair.substring(eq + 1);
			}
		}
		return null;
	}
}
