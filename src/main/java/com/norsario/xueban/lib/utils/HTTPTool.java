package com.norsario.xueban.lib.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The lib's HTTP helper: the blocking requests (getStream, getString...) are those of the scanner's
 * HTTPTool; it adds md5, which hashes passwords before they are sent.
 */
public class HTTPTool extends com.norsario.scanner.utils.HTTPTool {

	/**
	 * MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
