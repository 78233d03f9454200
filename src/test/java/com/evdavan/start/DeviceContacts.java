/*
 * A ContentProvider registered under the contacts authority that answers only phone-number
 * queries, with rows built from the pairs given to install. Any other URI gets null, and the write
 * methods change nothing.
 */
package com.evdavan.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * 设备的通讯录（替身）：ContactsContract 的提供者，只答复电话号码的查询，内容是 install 给出的姓名与号码。
 */
public class DeviceContacts extends ContentProvider {

	/**
	 * Static so the list filled by install is what the provider instance Robolectric registers
	 * reads.
	 */
	private static final List<String[]> contacts = new ArrayList<String[]>();

	/** 换成这些联系人：姓名、号码、姓名、号码…… */
	public static void install(String... nameNumberPairs) {
		contacts.clear();
		// Read two at a time; an odd trailing name has no number and is dropped, e.g. ("A", "1",
		// "B") installs only A.
		for (int i = 0; i + 1 < nameNumberPairs.length; i += 2) {
			contacts.add(new String[] {nameNumberPairs[i], nameNumberPairs[i + 1]});
		}
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < contacts.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				// Columns are filled by name: display name, number, and any other requested
				// column, such as an id, gets the 1-based row index as text, so the second contact
				// answers "2".
				row[c] = ContactsContract.Contacts.DISPLAY_NAME.equals(projection[c]) ? contacts.get(i)[0]
						: ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[c]) ? contacts.get(i)[1] : String.valueOf(i + 1);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
