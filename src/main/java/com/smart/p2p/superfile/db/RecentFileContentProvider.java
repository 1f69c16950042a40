package com.smart.p2p.superfile.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RecentFileContentProvider extends ContentProvider {
	private static final UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private FileDbHelper dbHelper;
	public static String contentUri = "content://com.smart.p2p.superfile.recent/recent";
	static {
		// Only the bare recent path matches; .../recent/7 is not registered, so single-row access
		// goes through a selection on _id.
		matcher.addURI("com.smart.p2p.superfile.recent", "recent", 1);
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
			return "vnd.android.cursor.dir/recent";
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (matcher.match(uri) == 1) {
			long id = db.insert("recent_table", null, values);
			// If db.insert fails it returns -1, which is then appended as the id.
			return ContentUris.withAppendedId(uri, id);
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (matcher.match(uri) == 1) {
			return db.delete("recent_table", selection, selectionArgs);
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (matcher.match(uri) == 1) {
			return db.update("recent_table", values, selection, selectionArgs);
		}
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (matcher.match(uri) == 1) {
			// No grouping or having clause is applied; ordering, for example by _modifydate, comes
			// only from sortOrder.
			return db.query("recent_table", projection, selection, selectionArgs, null, null, sortOrder);
		}
		return null;
	}
}
