/*
 * Keeps one SQLite helper for the whole process, created lazily, and builds four tables when the
 * file is first opened. Every access method is synchronized on that single instance, so calls from
 * different threads run one at a time. The version is fixed at 1 and onUpgrade does nothing, so
 * the schema comes only from onCreate.
 */
package com.taldario.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存数据库 (DBService 的缓存表, LocationHandler 的 locationcache)
 */
public class SqlQueryHelper extends SQLiteOpenHelper {
	private static SqlQueryHelper instance;

	private SqlQueryHelper(Context c) {
		super(c, "dahuo_cache.db", null, 1);
	}

	public static synchronized SqlQueryHelper getinstance(Context c) {
		if (instance == null)
			instance = new SqlQueryHelper(c.getApplicationContext() != null ? c.getApplicationContext() : c);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table cache_bin(_id integer primary key autoincrement,type text,key text,value blob,validity_duration real,saved_time integer)");
		db.execSQL("create table json_caches(_id integer primary key autoincrement,type text,key text,value text,validity_duration real,saved_time integer)");
		db.execSQL("create table url_save(_id integer primary key autoincrement,url text,type text,usetime text)");
		db.execSQL("create table locationcache(_id integer primary key autoincrement,cityid integer,x nvarchar(30), y nvarchar(30),addr nvarchar(100) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void execute(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/** 结果在返回前已全部读入, 之后关库不影响游标 */
	public synchronized Cursor executeQuery(String sql) {
		Cursor c = getReadableDatabase().rawQuery(sql, null);
		// getCount walks the whole result at once. The cursor is not closed here, so the caller
		// owns it.
		c.getCount();
		return c;
	}

	public synchronized int selectCount(String sql) {
		Cursor c = getReadableDatabase().rawQuery(sql, null);
		try {
			// Returns the number of rows the query yields, not a COUNT value: "select count(*)
			// from t" gives 1.
			return c.getCount();
		} finally {
			c.close();
		}
	}

	public synchronized void insert(String table, ContentValues values) {
		getWritableDatabase().insert(table, null, values);
	}

	public synchronized void update(String table, ContentValues values, String where, String[] args) {
		getWritableDatabase().update(table, values, where, args);
	}

	public synchronized void closeDb() {
		close();
	}
}
