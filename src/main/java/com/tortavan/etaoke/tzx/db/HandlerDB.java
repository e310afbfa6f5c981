/*
 * Opens the cache database through one SQLiteOpenHelper shared by all instances and created on
 * first use from the application context. Each instance keeps the writable handle it received in
 * the protected db field, where subclasses can reach it. close() releases that handle and clears
 * the field.
 */
package com.tortavan.etaoke.tzx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 缓存库（DBConstants.DB_NAME）的打开；打开计数在所有实例间共用，由子类的 close() 递减
 */
public class HandlerDB {

	protected static final AtomicInteger mOpenCounter = new AtomicInteger();

	private static SQLiteOpenHelper sHelper;

	protected SQLiteDatabase db;

	public SQLiteDatabase getDBInstance(Context context) {
		synchronized (HandlerDB.class) {
			// The helper is built only once, inside the class lock. Using the application context
			// keeps it from holding on to whichever Activity called first.
			if (sHelper == null) {
				sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DBConstants.DB_NAME, null,
						DBConstants.DBVERSION) {
					@Override
					public void onCreate(SQLiteDatabase database) {
						database.execSQL(DBConstants.CREATE_CACHE_TABLE_SQL);
					}

					@Override
					public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
						// An upgrade drops the cache table and recreates it, so all cached rows
						// are lost whenever the database version rises.
						database.execSQL("DROP TABLE IF EXISTS " + DBConstants.CACHE_TABLE_NAME);
						onCreate(database);
					}
				};
			}
			// getWritableDatabase runs onCreate when the file is first opened, or onUpgrade when
			// DBConstants.DBVERSION has increased.
			db = sHelper.getWritableDatabase();
		}
		return db;
	}

	public void close() {
		// While it is open, the helper hands the same database object to every caller, so closing
		// it here also closes it for other HandlerDB instances that still hold it.
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
	}
}
