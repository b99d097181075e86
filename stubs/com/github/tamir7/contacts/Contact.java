// Stand-in for tamir7 Contacts (com.github.tamir7.contacts), which no Maven registry serves: only the members this app calls.
// One device contact as a plain object; the app turns a list of these into JSON with Gson, which reads the fields.
package com.github.tamir7.contacts;

import java.util.ArrayList;
import java.util.List;

public final class Contact {

    /** The contact properties a query can filter on. */
    public enum Field {
        DisplayName
    }

    private final long id;
    private final String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    Contact(long id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    void addPhoneNumber(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }
}
