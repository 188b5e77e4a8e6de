package com.norsario.scanner.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import cm.nate.ilesson.utils.StreamUtils;

/**
 * Files of the app on external storage: folders, whole text files (UTF-8), and the copies of the
 * first-use time and registration code kept there.
 */
public class FileTool {

	/** The app's own folder on external storage, where the time and code copies lie. */
	public static final String APP_DIR = "/com.norsario.xueban";
	private static final String TIME_FILE = "use_time";
	private static final String CODE_FILE = "register_info";
	private static final String[] AUDIO = { ".mp3", ".wav", ".m4a", ".aac", ".amr", ".ogg" };

	/**
	 * External storage plus sub (e.g. "/.resource_not_delete"), created when missing; returned
	 * without a trailing '/', so callers append "/name".
	 */
	public static String getDir(Context cx, String sub) {
		File dir = new File(Environment.getExternalStorageDirectory(), sub);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** The whole file as UTF-8 text. */
	public static String read(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return StreamUtils.readTextFile(in);
		} finally {
			in.close();
		}
	}

	/** Writes text (UTF-8) to dir/name, replacing the file; dir is created when missing. */
	public static void save(String dir, String name, String text) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		OutputStream out = new FileOutputStream(new File(folder, name));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** The first-use time (milliseconds as text) kept in the app's folder, or null if none. */
	public static String getTimeInfo() {
		return readAppFile(TIME_FILE);
	}

	/** The registration code kept in the app's folder, or null if none. */
	public static String getCodeInfo() {
		return readAppFile(CODE_FILE);
	}

	/**
	 * The audio files of an unpacked listening book, folders included, sorted by path; null when
	 * path is no folder.
	 */
	public static ArrayList<String> getListenContent(String path) throws IOException {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		addAudio(dir, list);
		return list;
	}

	private static void addAudio(File dir, ArrayList<String> list) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("cannot list " + dir);
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addAudio(f, list);
			} else {
				String name = f.getName().toLowerCase();
				for (String ext : AUDIO) {
					if (name.endsWith(ext)) {
						list.add(f.getAbsolutePath());
						break;
					}
				}
			}
		}
	}

	private static String readAppFile(String name) {
		File file = new File(Environment.getExternalStorageDirectory() + APP_DIR, name);
		if (!file.isFile()) {
			return null;
		}
		try {
			return read(file.getAbsolutePath()).trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
