/*
 * Uploads one file as a multipart form POST and reports the outcome through UploadListener. Upload
 * progress goes to the CountingRequestBody listener. The request runs asynchronously on OkHttp's
 * threads, and both success and failure are posted back through the shared static handler.
 */
package com.dorsaza.utils;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.dorsaza.utils.okhttp.CountingRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadFileUtils {
	/**
	 * Created with the no-argument constructor, so callbacks run on the looper of whichever thread
	 * first loads this class.
	 */
	private static Handler handler = new Handler() {};
	private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    
	public static Call upload(@NonNull String url, @NonNull File file, @NonNull Context context, @NonNull final UploadListener uploadListener, CountingRequestBody.Listener listener){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();
        // The file is sent under the form field "image" with an image wildcard media type.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", file.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file))
                .build();
        RequestBody body = new CountingRequestBody(requestBody, listener);
		final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// The body is read here on the OkHttp thread, because reading can block, and
					// only the resulting string is posted.
					final String string = response.body().string();
					handler.post(new Runnable() {
						public void run() {
							if (uploadListener != null) {
								uploadListener.onSucess(string);
							}
						}
					});
				} else {
					response.close();
					// A non-2xx reply goes through the same failure path, for example a 404 gives
					// "HTTP 404".
					onFailure(call, new IOException("HTTP " + response.code()));
				}
			}
			public void onFailure(Call call, final IOException e) {
				handler.post(new Runnable() {
					public void run() {
						if (uploadListener != null) {
							uploadListener.onFaild(e); 
						}
					}
				});
			}
		});
		// Returned so callers can cancel the upload in flight.
		return call;
	}
	
	public static interface UploadListener {
		public void onSucess(String result);
		public void onFaild(Exception e);
	}
}
