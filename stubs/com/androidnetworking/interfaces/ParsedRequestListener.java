// Stand-in for Fast Android Networking (com.androidnetworking), which no Maven registry serves: only the members this app calls.
// Told on the main thread the response body parsed into an object, or why that failed.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {

    void onResponse(T response);

    void onError(ANError anError);
}
