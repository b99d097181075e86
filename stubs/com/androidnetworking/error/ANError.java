// Stand-in for Fast Android Networking (com.androidnetworking), which no Maven registry serves: only the members this app calls.
// Why a request failed: a non-2xx status, an I/O failure or an unparsable body.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
