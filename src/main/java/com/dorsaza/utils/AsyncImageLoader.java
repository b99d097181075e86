/*
 * Loads bitmaps off the main thread and delivers them on it. downloadImage queues a job on a
 * shared three-thread pool. load tries a cached PNG named after the URL when asked, otherwise
 * fetches over HTTP and can write the result back to the cache directory. The callback then runs
 * through a main-looper handler. The pool is static, so all instances share it, and a constructor
 * recreates it only when it is absent or shut down.
 */
package com.dorsaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载图片，可缓存到文件；结果在主线程回调
 */
public class AsyncImageLoader {

	private static ExecutorService sExecutorService;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Both default to off and null. Without cachedDir, cache reads and writes are both skipped.
	 */
	private boolean cache2File;
	private String cachedDir;

	public AsyncImageLoader(Context context) {
		if (sExecutorService == null || sExecutorService.isShutdown()) {
			sExecutorService = Executors.newFixedThreadPool(3);
		}
	}

	/** 下载的图片是否保存到缓存目录 */
	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/**
	 * @param useCache 先取缓存目录中的图片
	 * @param callback 下载失败时bitmap为null
	 */
	public void downloadImage(final String url, final boolean useCache, final ImageCallback callback) {
		sExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, useCache);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onImageLoaded(bitmap, url);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, boolean useCache) {
		// The cache file name is the URL's hashCode in hex; for example, a hash of 255 gives "ff".
		File file = cachedDir == null ? null : new File(cachedDir, Integer.toHexString(url.hashCode()));
		if (useCache && file != null && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// A cached file that fails to decode falls through to a fresh download.
			if (bitmap != null) {
				return bitmap;
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 20-second connect and read timeouts limit how long a pool thread stays busy.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			// The cache is written only for a decoded bitmap, only when cache2File is set and a
			// directory is known. The bitmap is re-encoded as PNG rather than saved as the
			// downloaded bytes.
			if (bitmap != null && cache2File && file != null) {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
