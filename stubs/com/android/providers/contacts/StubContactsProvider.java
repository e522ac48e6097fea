/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), written from the
 * app's queries: it holds, in an in-memory SQLite database, the contacts inserted through
 * ContactsContract.Contacts.CONTENT_URI and their mails inserted through
 * ContactsContract.CommonDataKinds.Email.CONTENT_URI, and answers queries on those two URIs and on
 * ContactsContract.Data.CONTENT_URI. It holds no photos.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

public class StubContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, DATA = 2, EMAILS = 3;

	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
		URIS.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
	}

	private SQLiteDatabase db;

	/**
	 * Contacts (_id, display_name, in_visible_group, visible unless set to 0) and their data rows
	 * (contact_id, mimetype, data1).
	 */
	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
				+ " in_visible_group INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (URIS.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case DATA:
			return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		case EMAILS:
			return db.query("data", projection,
					DatabaseUtils.concatenateWhere(selection, ContactsContract.Data.MIMETYPE + " = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { Email.CONTENT_ITEM_TYPE }),
					null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * A contact into Contacts.CONTENT_URI, or a mail (contact_id, data1) into Email.CONTENT_URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (URIS.match(uri)) {
		case CONTACTS:
			return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
		case EMAILS:
			values = new ContentValues(values);
			values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			return ContentUris.withAppendedId(uri, db.insert("data", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
