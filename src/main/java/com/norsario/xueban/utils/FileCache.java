package com.norsario.xueban.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsario.ui.act.Main;
import com.norsario.xueban.lib.utils.HTTPTool;
import com.norsario.scanner.utils.FileTool;

import java.io.File;
import java.io.IOException;

/**
 * Caches server replies as files named by the md5 of their URL. The data version of each saved
 * copy goes into the caller's "data_verson" preferences under the same name; screens fetch again
 * when it is below the version Main read from the server.
 */
public class FileCache {

	/** The cache file name of a URL: its MD5 in hex. */
	public static String md5(String text) {
		return HTTPTool.md5(text);
	}

	/** The folder name in the app's cache, created when missing. */
	public static File getCacheDir(String name, Context cx) {
		File dir = new File(cx.getCacheDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** The file's text, or null when it is missing or unreadable. */
	public static String file2String(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		try {
			return FileTool.read(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Saves common data, recorded with Main's common data version. */
	public static void saveFile(String dir, String name, String content,
			SharedPreferences.Editor editor) throws IOException {
		saveFile(dir, name, content, editor, Main.COMMON_VERSON);
	}

	/**
	 * Saves content as dir/name. With an editor, records the copy as current with the data version
	 * of its own kind (common, chengyu or kouyu), so it counts as fresh until the server raises
	 * that kind's version beyond it.
	 */
	public static void saveFile(String dir, String name, String content,
			SharedPreferences.Editor editor, int version) throws IOException {
		FileTool.save(dir, name, content);
		if (editor != null) {
			editor.putInt(name, version).commit();
		}
	}
}
