package com.norsario.xueban.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * The lib's file helper: read is that of com.norsario.scanner.utils.FileTool; it adds the
 * download folders on external storage and the book file of an unpacked download.
 */
public class FileTool extends com.norsario.scanner.utils.FileTool {

	/** External storage plus sub, e.g. "/ilesson_shareeducation"; nothing is created. */
	public static String getRootDir(String sub) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + sub;
	}

	/** Creates the folder when missing and returns path as given (a trailing '/' stays). */
	public static String getDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * The cache folder sub (e.g. "/com.norsario.xueban/cover") on external storage, created when
	 * missing. The app keeps no other root in its settings file cfgName, so that file is not read.
	 */
	public static String getDir(String cfgName, Context cx, String sub) {
		return getDir(cx, sub);
	}

	/**
	 * The book file in an unpacked download folder: its first .txt file (sorted, sub-folders
	 * included), else its first file; the folder itself when it holds none.
	 */
	public static String getBook(String dir) {
		File folder = new File(dir);
		File book = find(folder, ".txt");
		if (book == null) {
			book = find(folder, "");
		}
		return book != null ? book.getAbsolutePath() : dir;
	}

	private static File find(File dir, String ext) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase().endsWith(ext)) {
				return f;
			}
		}
		for (File f : files) {
			if (f.isDirectory()) {
				File found = find(f, ext);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
