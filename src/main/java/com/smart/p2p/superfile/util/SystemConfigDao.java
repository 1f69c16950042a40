package com.smart.p2p.superfile.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smart.p2p.superfile.App;
import com.smart.p2p.superfile.model.UserInfo;

/**
 * SYSTEM_CONFIG_TABLE holds a single row: the app ids written by App and the account written
 * after sign-in.
 */
public final class SystemConfigDao {
	private static final String TABLE = "SYSTEM_CONFIG_TABLE";

	/**
	 * Updates the one row with the given columns, or inserts it (with createTime) when the table
	 * is still empty. Columns not given keep their values.
	 */
	public static synchronized void updateSystemConfig(ContentValues values) {
		SQLiteDatabase db = App.getDatabase().getWritableDatabase();
		if (db.update(TABLE, values, null, null) == 0) {
			ContentValues row = new ContentValues(values);
			row.put("createTime", System.currentTimeMillis());
			db.insert(TABLE, null, row);
		}
	}

	/**
	 * Reads the row back. The account is the stored usrName, which is also the name this device
	 * shows to peers.
	 */
	public static synchronized UserInfo loadSystemConfig() {
		UserInfo userInfo = new UserInfo();
		Cursor cursor = App.getDatabase().getReadableDatabase()
				.query(TABLE, new String[]{"usrName"}, null, null, null, null, null, "1");
		try {
			if (cursor.moveToFirst()) {
				userInfo.account = cursor.getString(0);
				userInfo.deviceName = userInfo.account;
			}
		} finally {
			cursor.close();
		}
		return userInfo;
	}
}
