/*
 * An ImageView that shows a cover picture given by URL and keeps a local copy of it. setImage
 * starts a background thread that reads the picture from a cover directory if the file exists, or
 * else fetches it with HTTPTool, decodes it and saves it there as a JPEG. The thread shares the
 * decoded bitmap through a field and posts message 0 or 1 to the handler, which sizes the view to
 * showWidth with the picture's aspect ratio, or shows a placeholder drawable.
 */
package com.norsario.xueban.lib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.FileTool;
import com.norsario.xueban.lib.utils.HTTPTool;
import com.norsario.xueban.shop.BaseTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SImageView extends ImageView{

	private String localImageDir;
	private int showWidth;
	private Context cx;
	private String imageUrl;
	private Bitmap bitmap;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Whatever the message code, a bitmap that failed to decode or was never loaded gives
			// the placeholder.
			if (bitmap == null) {
				setImageResource(R.drawable.book_name_none);
			} else {
				switch (msg.what) {
				case 0:
					// Keeps the aspect ratio using integer math, multiplying before dividing:
					// showWidth 300 with a 600x800 bitmap gives 300 * 800 / 600 = 400.
					int height = showWidth * bitmap.getHeight()
							/ bitmap.getWidth();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(showWidth, height);
					setLayoutParams(params);
					setImageBitmap(bitmap);
					break;
				case 1:
					setImageResource(R.drawable.book_name_none);
					break;
				default:
					break;

				}
			}
		}
	};
	
	private Runnable loadThread = new Runnable() {
		@Override
		public void run() {
			try {
				localImageDir = FileTool.getDir("config.xml", cx, "/com.norsario.xueban/cover");
				
				// handlerPath flattens the URL into one file name, so each URL maps to a single
				// cached file.
				File file = new File(localImageDir + "/" + handlerPath(imageUrl));
				InputStream is = null;
				try {
					if (file.exists()) {
						is = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(is);
					} else {
						is = HTTPTool.getStream(imageUrl, null, 0);
						bitmap = BitmapFactory.decodeStream(is);
						// Only a successfully decoded picture is written to the cache.
						if (bitmap != null) {
							saveFile(bitmap, handlerPath(imageUrl));
						}
					}
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignored) {
						}
					}
				}
				// Also sent when decoding returned null; the handler then falls back to the
				// placeholder.
				handler.sendEmptyMessage(0);
			} catch (IOException e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	};
	

    public SImageView(Context context) {
        super(context);
        this.cx = context;
    }

    public SImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cx = context;
    }

    public SImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cx = context;
    }
    
    public void setImage(String path){
    	this.imageUrl = path;
    	new Thread(loadThread).start();
		// The cast requires that the view was built with an Activity context, or a
		// ClassCastException is thrown here.
		int windowsWidth = BaseTools.getWindowsWidth((Activity) cx);
		// Example: a window width of 1080 and a converted margin of 78 give (1080 - 78) / 3 = 334.
		showWidth = (windowsWidth - Tools.dip2px(cx, 26)) / 3;
    }
    

	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(localImageDir);
		if (!dirFile.exists()) {
			// mkdir creates only the last directory level, so the parent must already exist.
			dirFile.mkdir();
		}
		File myCaptureFile = new File(localImageDir + "/" + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		} finally {
		bos.close();
		}
	}
	
	private String handlerPath(String path){
		if (path != null) {
			path = path.replaceAll("/", "_").replaceAll(":", "_");
		}
		return path;
	}
}
