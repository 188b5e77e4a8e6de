/*
 * Reads and writes Book rows in the book table of the SQLite database db_book, reached through
 * DBOpenHelper. Each public method opens a database from the helper. Reads map rows to Book with
 * makeResource, and writes map a Book to ContentValues with makeContentValuesNoID. The two
 * queries, insert and delete close the database before returning.
 */
package com.norsario.xueban.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsario.xueban.lib.model.Book;

import java.util.ArrayList;

/**
 * 数据库操作类
 */
public class DBUtils {

	private DBOpenHelper helper;
	private final String DB_NAME = "db_book";

	public DBUtils(Context context) {
		helper = new DBOpenHelper(context, DB_NAME);
	}

	/**
	 * Returns up to six Books whose item matches, newest date first. The loop runs for i from 0 to
	 * 5 and stops early once moveToNext finds no further row: 10 matches give 6 Books, 3 matches
	 * give 3. No match gives an empty list, never null.
	 */
	public ArrayList<Book> queryByItem(int item) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cur = db.query(
				"book", 
				null, 
				"item = ?", 
				new String[]{item + ""}, 
				null, 
				null,
				"date desc");
		ArrayList<Book> data = new ArrayList<Book>();
		// The cursor must sit on the first row before makeResource reads columns. The count check
		// covers the case where no row exists.
		cur.moveToFirst();
		if (cur.getCount() != 0) {
			for (int i = 0; i <= 5; i++) {
				data.add(makeResource(cur));
				if (!cur.moveToNext())
					break;
			}
			cur.close();
			db.close();
			return data;
		} else {
			cur.close();
			db.close();
			return data;
		}
	}

	/**
	 * Matches on the id column, not the _id key, and maps only the first matching row. Returns
	 * null when nothing matches.
	 */
	public Book queryExist(int id) {
		Book res = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cur = db.query(
				"book", 
				null, 
				"id = ?", 
				new String[]{id + ""},
				null, 
				null, 
				null);
		cur.moveToFirst();
		if (cur.getCount() != 0) {
			res = makeResource(cur);
		}
		cur.close();
		db.close();
		return res;
	}

	/**
	 * The second parameter is a column name, which must exist in the query result. Only the
	 * current row is read.
	 */
	private String getString(Cursor cursor, String failed) {
		return cursor.getString(cursor.getColumnIndex(failed));
	}

	private int getInt(Cursor cursor, String failed) {
		return cursor.getInt(cursor.getColumnIndex(failed));
	}

	/**
	 * Copies every column of the current row into a Book, including the _id key, so the cursor
	 * must already be positioned on a row.
	 */
	private Book makeResource(Cursor cur) {
		Book res = new Book();
		res.set_id(getInt(cur, "_id"));
		res.setItem(getInt(cur, "item"));
		res.setId(getInt(cur, "id"));
		res.setCover(getString(cur, "cover"));
		res.setName(getString(cur, "name"));
		res.setSubject(getInt(cur, "subject"));
		res.setDate(getString(cur, "date"));
		res.setTag(getInt(cur, "tag"));
		res.setInfo(getString(cur, "info"));
		return res;
	}

	/**
	 * Leaves out _id so that insert lets the database assign it and modify never changes it. Every
	 * other Book column is copied.
	 */
	private ContentValues makeContentValuesNoID(Book res) {
		ContentValues values = new ContentValues();
		values.put("id", res.getId());
		values.put("item", res.getItem());
		values.put("cover", res.getCover());
		values.put("name", res.getName());
		values.put("subject", res.getSubject());
		values.put("date", res.getDate());
		values.put("tag", res.getTag());
		values.put("info", res.getInfo());
		return values;
	}

	// insert the res
	public boolean insert(Book res) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = makeContentValuesNoID(res);
		// SQLiteDatabase.insert returns -1 on failure, so any other row id counts as success.
		boolean flag = ((db.insert("book", null, values) == -1) ? false : true);
		db.close();
		return flag;
	}

	// delete the res
	public boolean delete(int _id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// True only when at least one row with this _id was removed.
		boolean flag = (db.delete(
				"book", 
				"_id = ?", 
				new String[]{_id + ""}) > 0);
		db.close();
		return flag;
	}

	// update the res
	public boolean modify(int _id, Book res) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = makeContentValuesNoID(res);
		// True when at least one row with the given _id was rewritten. The key comes from the _id
		// argument, not from res.
		return (db.update(
				"book", 
				values, 
				"_id = ?", 
				new String[]{_id + ""}) > 0);
	}
}
