/*
 * Fetches weather info for a URL on a shared three-thread pool, then hands it with the URL to a
 * callback on the creating thread's handler.
 */
package com.dorsaza.weather;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncWeather {
	private static ExecutorService sExecutorService;
	private Handler handler;

	public AsyncWeather(Context context) {
		// Binds to the constructing thread's looper, so callbacks run there.
		this.handler = new Handler();
		startThreadPoolIfNecessary();
	}

	public static void startThreadPoolIfNecessary() {
		// The static pool is rebuilt only when missing or shut down.
		if (sExecutorService == null || sExecutorService.isShutdown()
				|| sExecutorService.isTerminated()) {
			sExecutorService = Executors.newFixedThreadPool(3);
		}
	}

	public void getWeather(String url, WeatherCallback callback) {
		getWeather(url, true, callback);
	}

	private void getWeather(final String url, final boolean shouldCheckCache,
			final WeatherCallback callback) {

		sExecutorService.submit(new Runnable() {

			public void run() {
				handler.post(new Runnable() {
					// Initialized while the pool thread builds this runnable, so the fetch happens
					// before posting, off the handler thread.
					final Weatherinfo weatherinfo = Josnjiexi.getWeater(url);

					public void run() {
						if (callback != null) {
							callback.onGetWeather(weatherinfo, url);
						}
					}
				});
			}

		});
	}

	public static interface WeatherCallback {
		public void onGetWeather(Weatherinfo weatherinfo, String url);

	}
}
