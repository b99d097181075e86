package com.dorsaza.utils.okhttp;

import android.os.Handler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wrapper around an okhttp request body to allow catching the progress of the upload of the request body
 */
public class CountingRequestBody extends RequestBody {

	protected RequestBody delegate;
	protected Listener listener;
	protected CountingSink countingSink;
	private Handler handler = new Handler() {};

	public CountingRequestBody(RequestBody delegate, Listener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	public MediaType contentType() {
		return delegate.contentType();
	}

	public long contentLength() {
		try {
			return delegate.contentLength();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void writeTo(BufferedSink sink) throws IOException {
		countingSink = new CountingSink(sink);
		BufferedSink bufferedSink = Okio.buffer(countingSink);
		delegate.writeTo(bufferedSink);
		bufferedSink.flush();
	}

	protected final class CountingSink extends ForwardingSink {

		private long bytesWritten = 0;

		public CountingSink(Sink delegate) {
			super(delegate);
		}

		@Override
		public void write(Buffer source, long byteCount) throws IOException {
			super.write(source, byteCount);
			if (listener != null) {
				bytesWritten += byteCount;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRequestProgress(bytesWritten, contentLength());
					}
				});
				
			}
		}
	}

	public static interface Listener {
		/**
		 * Called to report the upload process
		 * @param bytesWritten The current number of bytes written
		 * @param contentLength The number of total bytes to upload
		 */
		void onRequestProgress(long bytesWritten, long contentLength);
	}
}
