// Stand-in for tamir7 Contacts (com.github.tamir7.contacts), which no Maven registry serves: only the members this app calls.
// Reads contacts through the ContentResolver: names from ContactsContract.Contacts, numbers from CommonDataKinds.Phone.
package com.github.tamir7.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Query {

    private static final String[] CONTACT_PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME
    };
    private static final String[] PHONE_PROJECTION = {
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.TYPE,
            Phone.LABEL
    };

    private final Context context;
    // Display-name fragments every returned contact must contain (case-insensitive); a null one matches nothing.
    private final List<String> nameContains = new ArrayList<>();
    private boolean matchesNothing;

    Query(Context context) {
        this.context = context;
    }

    /** Keeps only contacts whose field (the display name) contains value as text, ignoring case. */
    public Query whereContains(Contact.Field field, Object value) {
        // The field argument is not read, so every value is matched against the display name. The
        // library instead filters on the field it is given.
        if (value == null) {
            matchesNothing = true;
        } else {
            nameContains.add(value.toString().toLowerCase(Locale.ROOT));
        }
        return this;
    }

    public List<Contact> find() {
        if (matchesNothing) {
            return new ArrayList<>();
        }
        ContentResolver resolver = context.getContentResolver();
        Map<Long, Contact> byId = new LinkedHashMap<>();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION,
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            while (idColumn >= 0 && cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = nameColumn < 0 ? null : cursor.getString(nameColumn);
                if (matches(name)) {
                    byId.put(id, new Contact(id, name));
                }
            }
        } finally {
            cursor.close();
        }
        if (!byId.isEmpty()) {
            addPhoneNumbers(resolver, byId);
        }
        return new ArrayList<>(byId.values());
    }

    private boolean matches(String displayName) {
        if (nameContains.isEmpty()) {
            return true;
        }
        if (displayName == null) {
            return false;
        }
        String name = displayName.toLowerCase(Locale.ROOT);
        for (String part : nameContains) {
            if (!name.contains(part)) {
                return false;
            }
        }
        return true;
    }

    private static void addPhoneNumbers(ContentResolver resolver, Map<Long, Contact> byId) {
        Cursor cursor = resolver.query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            int contactColumn = cursor.getColumnIndex(Phone.CONTACT_ID);
            int numberColumn = cursor.getColumnIndex(Phone.NUMBER);
            int typeColumn = cursor.getColumnIndex(Phone.TYPE);
            int labelColumn = cursor.getColumnIndex(Phone.LABEL);
            if (contactColumn < 0 || numberColumn < 0) {
                return;
            }
            while (cursor.moveToNext()) {
                Contact contact = byId.get(cursor.getLong(contactColumn));
                String number = cursor.getString(numberColumn);
                if (contact == null || number == null) {
                    continue;
                }
                int type = typeColumn < 0 || cursor.isNull(typeColumn) ? Phone.TYPE_OTHER : cursor.getInt(typeColumn);
                String label = labelColumn < 0 ? null : cursor.getString(labelColumn);
                contact.addPhoneNumber(new PhoneNumber(number, typeName(type, label)));
            }
        } finally {
            cursor.close();
        }
    }

    private static String typeName(int type, String label) {
        switch (type) {
            case Phone.TYPE_CUSTOM:
                return label != null && !label.isEmpty() ? label : "custom";
            case Phone.TYPE_HOME:
                return "home";
            case Phone.TYPE_MOBILE:
                return "mobile";
            case Phone.TYPE_WORK:
                return "work";
            case Phone.TYPE_FAX_WORK:
                return "fax_work";
            case Phone.TYPE_FAX_HOME:
                return "fax_home";
            case Phone.TYPE_PAGER:
                return "pager";
            case Phone.TYPE_MAIN:
                return "main";
            case Phone.TYPE_WORK_MOBILE:
                return "work_mobile";
            default:
                return "other";
        }
    }
}
