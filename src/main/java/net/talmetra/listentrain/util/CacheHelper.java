/*
 * Downloads one URL to external storage on a small thread pool. The file is named by the MD5 hex
 * of the URL, so VoiceHelper can later find the cached copy by hashing the same URL. Each instance
 * is bound to one path and one type, and only SAVE_DATA does any work. A successful save is
 * reported to the given Handler.
 */
package net.talmetra.listentrain.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CacheHelper {
	private ThreadPoolExecutor mPool;
	public static final int SAVE_DATA = 0;
	public static final int GET_DATA = 1;
	public static final int SAVE_DATA_SUCCESS = 2;
	public static final int SAVE_DATA_FAIL = 3;
	/**
	 * Shared directory; VoiceHelper builds its lookup path from this same field.
	 */
	public static String CAHCE_PATH = Environment.getExternalStorageDirectory()
			+ "/cache/vioces/";
	private String path;
	private int type;
	private String mDir;
	private Context mContext;
	private Handler mHandler;

	public CacheHelper(Context context, Handler handler, String path, int type) {
		this.path = path;
		this.type = type;
		// Two threads with a queue of two. When the queue is full, the oldest waiting task is
		// dropped.
		mPool = new ThreadPoolExecutor(2, 2, 2, TimeUnit.SECONDS,
				new ArrayBlockingQueue(2),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		mContext = context;
		mHandler = handler;
		mDir = "data/data/" + mContext.getPackageName() +  "/cache/vioce/";
	}

	public void executeTask() {
		mPool.execute(new Task());
	}

	public boolean FileExists(String filename) {
		// Hashes the name the same way write2SD does, so a URL passed here finds its download.
		String filepath = CAHCE_PATH +  ecodeByMD5(filename);
		File f = new File(filepath);
		if (f.exists()) {
			return true;
		}
		return false;
	}

	public class Task implements Runnable {
		@Override
		public void run() {
			// GET_DATA and any other type do nothing.
			switch (type) {
			case SAVE_DATA:
				try {
					write2SD(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Returns 32 lowercase hex characters from the MD5 of the UTF-8 bytes, or null for null input.
	 * Each byte yields its high nibble and then its low one. For a negative byte, >>>
	 * sign-extends, but & 0xf keeps only four bits: byte 0xA3 gives 'a' then '3'.
	 */
	public static String ecodeByMD5(String originstr) {
		String result = null;
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		if (originstr != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] source = originstr.getBytes("utf-8");
				md.update(source);
				byte[] tmp = md.digest();
				char[] str = new char[32];
				int k = 0;
				for (int i = 0; i < 16; i++) {
					byte byte0 = tmp[i];
					str[k++] = hexDigits[byte0 >>> 4 & 0xf];
					str[k++] = hexDigits[byte0 & 0xf];
				}
				result = new String(str);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void write2SD(String path) {
		File f = new File(CAHCE_PATH);
		// The directory is created on demand before the first write.
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File(CAHCE_PATH + ecodeByMD5(path));
		InputStream input = null;
		OutputStream output = null;
		try {
			URL wbs = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) wbs.openConnection();
			input = conn.getInputStream();
			output = new FileOutputStream(file);
			// Copies the stream in 5 KB chunks.
			byte[] buffer = new byte[5 * 1024];
			int temp;
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
			// Only success is reported, with the URL as obj; an IOException sends no message and
			// deletes the partial file, so it is not taken as cached.
			Message msg = mHandler.obtainMessage();
			msg.what = SAVE_DATA_SUCCESS;
			msg.obj = path;
			mHandler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			try {
				input.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
