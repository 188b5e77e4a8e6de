package com.norsario.xueban.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded book archive into the folder of the same name (/x/book.zip into /x/book).
 */
public class ZipTool {

	/**
	 * Writes every entry of the archive under destDir, folders included. True once all are written;
	 * a read or write failure throws.
	 */
	public static boolean unZipFile(String zipPath, String destDir) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			byte[] buf = new byte[8192];
			String destCanon = new File(destDir).getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(destDir, entry.getName());
				String outCanon = out.getCanonicalPath();
				if (!outCanon.equals(destCanon) && !outCanon.startsWith(destCanon + File.separator)) {
					throw new IOException("Entry outside destination folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
			return true;
		} finally {
			zip.close();
		}
	}

	/** The folder a saved archive unpacks into: its path without the last extension. */
	public static String getFilePath(String zipSavePath) {
		int dot = zipSavePath.lastIndexOf(".");
		return dot > zipSavePath.lastIndexOf("/") ? zipSavePath.substring(0, dot) : zipSavePath;
	}
}
