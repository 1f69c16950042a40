/*
 * Creates and versions the SQLite database file_explorer_db with four tables. doc_table and
 * recent_table back the two providers, alongside SYSTEM_CONFIG_TABLE and OPEN_ACT_TABLE.
 */
package com.smart.p2p.superfile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDbHelper extends SQLiteOpenHelper {
	public FileDbHelper(Context context) {
		// Raising the version above 4 triggers onUpgrade on existing installs.
		super(context, "file_explorer_db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// The _data and _type columns match the keys the scan service writes.
		sqLiteDatabase
				.execSQL("create table if not exists doc_table (_id integer primary key autoincrement,_data text,_type integer)");
		sqLiteDatabase
				.execSQL("create table if not exists recent_table (_id integer primary key autoincrement,_data text,_type integer,_modifydate integer)");

		sqLiteDatabase
				.execSQL("create table if not exists SYSTEM_CONFIG_TABLE (id text,appId text,gId text,androidId text,play integer,appPkgName text,createTime integer,uid text,usrName text,token text,invitation_num integer,p2pCount integer)");

		sqLiteDatabase
				.execSQL("create table if not exists OPEN_ACT_TABLE (id text primary key,className text,obj text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Every upgrade, whatever oldVersion is, drops all four tables and recreates them empty,
		// so stored rows are lost.
		sqLiteDatabase.execSQL("drop table if exists doc_table");
		sqLiteDatabase.execSQL("drop table if exists recent_table");
		sqLiteDatabase.execSQL("drop table if exists SYSTEM_CONFIG_TABLE");
		sqLiteDatabase.execSQL("drop table if exists OPEN_ACT_TABLE");

		onCreate(sqLiteDatabase);
	}
}
