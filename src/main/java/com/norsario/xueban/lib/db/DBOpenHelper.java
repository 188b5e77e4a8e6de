package com.norsario.xueban.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local book database that DBUtils reads and writes: one table "book" with the columns
 * DBUtils uses; "_id" is the row key the database assigns.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DBOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS book ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, item INTEGER, "
				+ "cover TEXT, name TEXT, subject INTEGER, date TEXT, tag INTEGER, info TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists; a newer version starts from an empty table.
		db.execSQL("DROP TABLE IF EXISTS book");
		onCreate(db);
	}
}
