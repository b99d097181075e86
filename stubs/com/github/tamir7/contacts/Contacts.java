// Stand-in for tamir7 Contacts (com.github.tamir7.contacts), which no Maven registry serves: only the members this app calls.
// Entry point: remembers a Context so queries can reach the device's contacts provider.
package com.github.tamir7.contacts;

import android.content.Context;

public final class Contacts {

    private static Context context;

    private Contacts() {
    }

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        Contacts.context = app != null ? app : context;
    }

    /** A query over every contact; narrow it with Query.whereContains. */
    public static Query getQuery() {
        if (context == null) {
            throw new IllegalStateException("Contacts.initialize(Context) has not been called");
        }
        return new Query(context);
    }
}
