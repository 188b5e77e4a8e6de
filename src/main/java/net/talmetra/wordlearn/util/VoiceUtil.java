/*
 * Downloads audio files from a remote base address into the app cache on a small thread pool. Each
 * file keeps its relative path under the cache directory, so Player finds it there next time. The
 * pool runs two downloads at once and queues two more. When both threads are busy and the queue is
 * full, the oldest queued download is dropped to make room for the new one.
 */
package net.talmetra.wordlearn.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VoiceUtil{
	private Context mContext;
	private ThreadPoolExecutor mPool;
	public VoiceUtil(Context context){
		mPool =  new ThreadPoolExecutor(2, 2, 2, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(2), new ThreadPoolExecutor.DiscardOldestPolicy());
		mContext = context;
	}

	public void executeTask(String path){
		mPool.execute(new Task(path));
	}
	
	private class Task implements Runnable{
		private String path;
		public Task(String path){
			this.path = path;
		}
		@Override
		public void run() {
			String pathPrefix = "data/data/"+mContext.getPackageName()+"/cache/";
			// Keeps the path up to and including its last slash, so "a/b/c.mp3" gives "a/b/" and
			// the subdirectories exist before the file is opened. With no slash the result is
			// empty and the cache directory itself is used.
			String dirPath = path.substring(0, path.lastIndexOf("/")+1);
			
			File file_pathPrefix = new File(pathPrefix+dirPath);
			if(!file_pathPrefix.exists())file_pathPrefix.mkdirs();
			
			InputStream is = null;
			OutputStream os = null;
			try {
				URL url = new URL("http://res.example/iphone/res/" + path);
				System.out.println(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				is = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				File file = new File(pathPrefix+path);
				os = new FileOutputStream(file);
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while((len = is.read(buffer)) != -1){
					os.write(buffer, 0, len);
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(is != null){
						is.close();
					}
					if(os != null){
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	
}
