package com.smart.p2p.superfile.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DocFileContentProvider extends ContentProvider {

	private static final UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private FileDbHelper dbHelper;
	public static String contentUri = "content://com.smart.p2p.superfile.doc/doc";

	static {
		// Code 1 is the only registered match, so a URI with an appended id such as .../doc/5 does
		// not match and is rejected.
		matcher.addURI("com.smart.p2p.superfile.doc", "doc", 1);
	}

	@Override
	public boolean onCreate() {
		this.dbHelper = new FileDbHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/doc";
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (matcher.match(uri) == 1) {
			long id = db.insert("doc_table", null, values);
			// Appends the new row id to the URI; db.insert returns -1 on failure, so the URI would
			// then end in -1.
			return ContentUris.withAppendedId(uri, id);
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (matcher.match(uri) == 1) {
			// With a null selection every row is deleted, which is how the scan service clears the
			// table.
			return db.delete("doc_table", selection, selectionArgs);
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (matcher.match(uri) == 1) {
			return db.update("doc_table", values, selection, selectionArgs);
		}
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (matcher.match(uri) == 1) {
			return db.query("doc_table", projection, selection, selectionArgs, null, null, sortOrder);
		}
		return null;
	}

}
