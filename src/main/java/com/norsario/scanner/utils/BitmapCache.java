package com.norsario.scanner.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of Volley's ImageLoader: keeps the most recently used bitmaps up to 10 MB.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private static final int MAX_BYTES = 10 * 1024 * 1024;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_BYTES) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
