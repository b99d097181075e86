/*
 * Checks UploadFileUtils.upload against a MockWebServer. The file is sent as a multipart POST part
 * named "image" with progress reports, and the reply body goes to onSucess. An HTTP 500 and a
 * refused connection each go to onFaild instead. Uploads run in the background, so the test waits
 * on the lists the listener fills.
 */
package com.dorsaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorsaza.webapp.Host;
import com.dorsaza.webapp.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UploadFileUtilsTest {

    /**
     * These lists are shared by the three uploads in the one test, so their sizes add up across
     * the calls.
     */
    private final List<String> replies = new ArrayList<>();
    private final List<Exception> failures = new ArrayList<>();
    private final List<long[]> progress = new ArrayList<>();

    /**
     * The method names onSucess and onFaild are spelt as the interface declares them.
     */
    private final UploadFileUtils.UploadListener listener = new UploadFileUtils.UploadListener() {
        public void onSucess(String result) {
            replies.add(result);
        }

        public void onFaild(Exception e) {
            failures.add(e);
        }
    };

    @Test
    public void uploadPostsTheFileAsImageWithProgressAndHandsOverTheReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        MockWebServer server = new MockWebServer();
        // Port 0 takes any free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        String url = server.url("/upload").toString();

        // Each progress report is a (written, total) pair.
        UploadFileUtils.upload(url, photo, context, listener, (written, total) -> progress.add(new long[]{written, total}));
        Host.until(() -> replies.size() == 1);
        assertEquals("{\"success\":true}", replies.get(0));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("Content-Disposition: form-data; name=\"image\"; filename=\"photo.jpg\""));
        assertTrue(body.contains("Content-Type: image/*"));
        assertTrue(body.contains("jpeg bytes"));
        long[] last = progress.get(progress.size() - 1);
        // The last report equals the size of the whole multipart body in both values, headers
        // included, not just the size of the file.
        assertEquals(request.getBodySize(), last[0]);
        assertEquals(request.getBodySize(), last[1]);

        // a server error
        server.enqueue(new MockResponse().setResponseCode(500));
        // A null progress listener is accepted.
        UploadFileUtils.upload(url, photo, context, listener, null);
        // The 500 reply goes to onFaild, not to onSucess with an error body.
        Host.until(() -> failures.size() == 1);

        // refused: nothing listens there any more
        server.shutdown();
        UploadFileUtils.upload(url, photo, context, listener, null);
        Host.until(() -> failures.size() == 2);
        // Neither failure reached onSucess.
        assertEquals(1, replies.size());
    }
}
