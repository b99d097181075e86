// Stand-in for Fast Android Networking (com.androidnetworking), which no Maven registry serves: only the members this app calls.
// A built request: enqueued on OkHttp's own threads, its listener called back on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final String dirPath;
    private final String fileName;

    private ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public static final class GetRequestBuilder {
        private final String url;

        GetRequestBuilder(String url) {
            this.url = url;
        }

        public ANRequest build() {
            return new ANRequest(url, null, null);
        }
    }

    public static final class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public ANRequest build() {
            return new ANRequest(url, dirPath, fileName);
        }
    }

    /** GETs the url and hands the JSON body, parsed with Gson into type, to the listener. */
    public <T> void getAsObject(final Class<T> type, final ParsedRequestListener<T> listener) {
        Call call;
        try {
            call = newCall();
        } catch (ANError e) {
            postError(listener, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(listener, new ANError("Request failed: " + url, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final T result;
                try {
                    result = parse(response, type);
                } catch (ANError e) {
                    postError(listener, e);
                    return;
                } finally {
                    response.close();
                }
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(result);
                    }
                });
            }
        });
    }

    /** GETs the url and streams the body into new File(dirPath, fileName), creating the folder. */
    public void startDownload(final DownloadListener listener) {
        if (dirPath == null || fileName == null) {
            throw new IllegalStateException("startDownload needs a request built with AndroidNetworking.download");
        }
        Call call;
        try {
            call = newCall();
        } catch (ANError e) {
            postError(listener, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(listener, new ANError("Download failed: " + url, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(response);
                } catch (ANError e) {
                    postError(listener, e);
                    return;
                } finally {
                    response.close();
                }
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
            }
        });
    }

    private Call newCall() throws ANError {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ANError("Invalid url: " + url, e);
        }
        return CLIENT.newCall(request);
    }

    private ResponseBody successfulBody(Response response) throws ANError {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            // Here the status code goes only into the message, whereas the library's ANError
            // exposes it through its error code and keeps the server's body as its error body.
            throw new ANError("HTTP " + response.code() + " for " + url);
        }
        return body;
    }

    private <T> T parse(Response response, Class<T> type) throws ANError {
        ResponseBody body = successfulBody(response);
        T result;
        try {
            result = new Gson().fromJson(body.string(), type);
        } catch (IOException | JsonParseException e) {
            throw new ANError("Could not read the response of " + url, e);
        }
        if (result == null) {
            throw new ANError("Empty response body for " + url);
        }
        return result;
    }

    private void save(Response response) throws ANError {
        ResponseBody body = successfulBody(response);
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ANError("Cannot create folder " + dir);
        }
        File file = new File(dir, fileName);
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            file.delete();
            throw new ANError("Could not save " + url + " to " + file, e);
        }
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void postError(final ParsedRequestListener<?> listener, final ANError error) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static void postError(final DownloadListener listener, final ANError error) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
