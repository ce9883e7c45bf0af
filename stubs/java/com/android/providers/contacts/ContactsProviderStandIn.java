/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the host
 * (Robolectric) lacks: the Contacts, RawContacts and Data tables with the columns and content URIs
 * AddressBookModel reads and writes, kept in the platform's SQLite (in memory, one database per
 * provider instance). Inserts (also through applyBatch, whose back-references ContentProvider
 * resolves) and queries with selection args; no update or delete. Aggregation is as simple as the
 * reads need: each raw contact gets a contact of its own, unless it is inserted with
 * AGGREGATION_MODE_DISABLED (then it has none, as on a device). The tests register it
 * (Robolectric.setupContentProvider); the app's manifest does not.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.RawContacts;

public class ContactsProviderStandIn extends ContentProvider {
    private static final int CONTACTS = 1, RAW_CONTACTS = 2, RAW_CONTACT_DATA = 3, DATA = 4, POSTALS = 5, EMAILS = 6, PHONES = 7;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        String a = ContactsContract.AUTHORITY;
        matcher.addURI(a, "contacts", CONTACTS);
        matcher.addURI(a, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(a, "raw_contacts/#/data", RAW_CONTACT_DATA);
        matcher.addURI(a, "data", DATA);
        matcher.addURI(a, "data/postals", POSTALS);
        matcher.addURI(a, "data/emails", EMAILS);
        matcher.addURI(a, "data/phones", PHONES);
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_raw_contact_id INTEGER)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " aggregation_mode INTEGER NOT NULL DEFAULT 0, account_name TEXT, account_type TEXT)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER NOT NULL REFERENCES raw_contacts(_id), mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0");
                for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(" TEXT");
                db.execSQL(data.append(")").toString());
                // Data rows as the Data URIs show them: with their raw contact's contact_id.
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id"
                    + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int match = matcher.match(uri);
        String mimetype = match == POSTALS ? StructuredPostal.CONTENT_ITEM_TYPE : match == EMAILS ? Email.CONTENT_ITEM_TYPE
            : match == PHONES ? Phone.CONTENT_ITEM_TYPE : null;
        if (mimetype != null) { // the kind's URI shows only its own rows
            selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = mimetype;
            if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            selectionArgs = args;
        }
        String table = match == CONTACTS ? "contacts" : match == RAW_CONTACTS ? "raw_contacts"
            : match == DATA || mimetype != null ? "view_data" : null;
        if (table == null) throw new IllegalArgumentException("Unknown URI " + uri);
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        switch (matcher.match(uri)) {
            case RAW_CONTACTS: {
                long id = db.insertOrThrow("raw_contacts", "contact_id", v);
                Integer mode = v.getAsInteger(RawContacts.AGGREGATION_MODE);
                if (mode == null || mode != RawContacts.AGGREGATION_MODE_DISABLED) {
                    ContentValues contact = new ContentValues();
                    contact.put("name_raw_contact_id", id);
                    ContentValues link = new ContentValues();
                    link.put(RawContacts.CONTACT_ID, db.insertOrThrow("contacts", null, contact));
                    db.update("raw_contacts", link, "_id = ?", new String[] {String.valueOf(id)});
                }
                return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
            }
            case RAW_CONTACT_DATA: // raw_contacts/<id>/data: the row belongs to that raw contact
                v.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(uri.getPathSegments().get(1)));
                // fall through
            case DATA:
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, v));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not used by the app");
    }
}
