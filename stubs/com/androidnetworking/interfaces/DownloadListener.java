// Stand-in for Fast Android Networking (com.androidnetworking), which no Maven registry serves: only the members this app calls.
// Told on the main thread whether a download reached its file.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError anError);
}
