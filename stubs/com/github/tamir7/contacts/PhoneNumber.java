// Stand-in for tamir7 Contacts (com.github.tamir7.contacts), which no Maven registry serves: only the members this app calls.
// A contact's phone number with its kind ("mobile", "home", ... or the user's own label).
package com.github.tamir7.contacts;

public final class PhoneNumber {

    private final String number;
    private final String type;

    PhoneNumber(String number, String type) {
        this.number = number;
        this.type = type;
    }
}
