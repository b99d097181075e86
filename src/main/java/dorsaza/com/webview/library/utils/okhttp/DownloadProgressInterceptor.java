/*
 * Reports download progress for OkHttp responses. intercept replaces the response body with a
 * ProgressResponseBody, whose source() wraps the real source in a CountingSource. Each read by
 * whatever code consumes the body adds the bytes read to a running total and calls the listener
 * with that total, contentLength and a done flag. Progress therefore advances only as the body is
 * actually read, and it is reported on the reading thread.
 */
package dorsaza.com.webview.library.utils.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装 okhttp 的响应体，读取时报告下载进度（与上传用的 CountingRequestBody 对应）。
 * 进度在读取响应体的线程（okhttp 的工作线程）上回调。
 */
public class DownloadProgressInterceptor implements Interceptor {

    private final DownloadProgressListener listener;

    public DownloadProgressInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // A response without a body, or an interceptor without a listener, passes through
        // unwrapped.
        if (originalResponse.body() == null || listener == null) {
            return originalResponse;
        }
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), listener))
                .build();
    }

    /**
     * 读取时统计已读字节数的响应体
     */
    protected static final class ProgressResponseBody extends ResponseBody {

        private final ResponseBody delegate;
        private final DownloadProgressListener listener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody delegate, DownloadProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is created once and cached, so repeated source() calls share one
            // counting stream instead of starting new counts at zero over the same bytes.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new CountingSource(delegate.source()));
            }
            return bufferedSource;
        }

        @Override
        public void close() {
            delegate.close();
        }

        private final class CountingSource extends ForwardingSource {

            private long totalBytesRead = 0;
            private boolean finished = false;

            CountingSource(Source delegate) {
                super(delegate);
            }

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // After end of stream has been reported, later reads are passed through silently,
                // so the listener sees done=true only once.
                if (finished) {
                    return bytesRead;
                }
                boolean done = bytesRead == -1;
                if (!done) {
                    totalBytesRead += bytesRead;
                } else {
                    finished = true;
                }
                // Example: reads of 8192, 8192 and 1000 bytes on a body of 17384 bytes report
                // 8192, 16384 and 17384 with done=false, then the -1 read reports 17384 with
                // done=true. An empty body gives a single update of 0 with done=true, and
                // contentLength is -1 when the length is unknown.
                listener.update(totalBytesRead, contentLength(), done);
                return bytesRead;
            }
        }
    }

    public interface DownloadProgressListener {
        /**
         * 报告下载进度
         * @param bytesRead     已下载的字节数
         * @param contentLength 总字节数，未知时为 -1
         * @param done          是否已读完
         */
        void update(long bytesRead, long contentLength, boolean done);
    }
}
