// Stand-in for Fast Android Networking (com.androidnetworking), which no Maven registry serves: only the members this app calls.
// Entry point: starts building a GET or a download request, run on OkHttp.
package com.androidnetworking;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** A GET whose body is saved to new File(dirPath, fileName). */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
