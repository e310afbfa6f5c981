/*
 * Stores order ids with an order type in a local SQLite table so callers can record, check, list
 * and clear them. DBOperation owns one DBOpenHelper, and each method asks it for a writable
 * database, which the helper creates on first use through onCreate. Rows are keyed by order id
 * alone, so isRead looks only at the id, while findAllOrder and deleteData select by order type.
 */
package com.tortavan.etaoke.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DBOperation {
	private static class DBOpenHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "db_orders";
		private static final String TABLE_NAME = "order_reader";

		private static final int DB_VERSION = 1;
		private static final String CREATE_TABLE = "create table "
				+ TABLE_NAME
				+ " (_id text primary key,order_type text)";
		private static final String DROP_TABLE = "drop table if exists "
				+ TABLE_NAME;
		

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(CREATE_TABLE);
			} catch (SQLException e) {
				LogUtils.e(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.e("Edeliver->onUpgrade, oldVersion = " + oldVersion
					+ ", newVersion = " + newVersion);

			try {
				// Any version change drops the table and rebuilds it empty, so stored order ids
				// are lost on upgrade.
				db.execSQL(DROP_TABLE);
			} catch (SQLException e) {
				LogUtils.e(e);
			}

			onCreate(db);
		}
	}

	private DBOpenHelper dbOpenHelper;
	private Context mContext;

	public DBOperation(Context context) {
		this.mContext = context;
		this.dbOpenHelper = new DBOpenHelper(context);
		LogUtils.e("dbOpenHelper = "+dbOpenHelper);
	}

	public void addData(String orderId,String order_type) {
		// A null or empty id or type is ignored and nothing is written.
		if (TextUtils.isEmpty(orderId)||TextUtils.isEmpty(order_type)) {
			return;
		}
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(OrderColumns._ID, orderId);
		values.put(OrderColumns.ORDER_TYPE, order_type);
		// A duplicate _id makes insert return -1 instead of throwing, and that value is only
		// logged.
		long rowId = db.insert(DBOpenHelper.TABLE_NAME, null, values);
		
		LogUtils.e("addOrder:"+rowId);
	}

	public boolean isRead(String orderId,String order_type) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// True when any row has this id, since the order type argument is not part of the query;
		// false when no row matches or the query throws SQLException.
		boolean isReader = true;
		try {
			db = dbOpenHelper.getWritableDatabase();
			cursor = db.query(DBOpenHelper.TABLE_NAME, null, OrderColumns._ID + "=?", new String[]{orderId},
					null, null, null);
			if(cursor.getCount()>0){
				isReader = true;
				cursor.moveToFirst();
			}else{
				isReader = false;
			}
		} catch (SQLException e) {
			LogUtils.e(e);
			isReader = false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return isReader;
	}
	
	public List<String> findAllOrder(String order_type){
		List<String > results = new ArrayList<String>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.query(DBOpenHelper.TABLE_NAME, null, OrderColumns.ORDER_TYPE+ "=?", new String[]{order_type},
				null, null, null);
		int count = cursor.getCount();
		cursor.moveToFirst();
		for(int i=0;i<count;i++){
			// Column 0 is _id because a null column list returns the columns in table order.
			results.add(cursor.getString(0));
			cursor.moveToNext();
		}
		return results;
	}
	
	public void deleteData(String orderId,String order_type){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Removes every row of the given order type; orderId is not used in the where clause.
		db.delete(DBOpenHelper.TABLE_NAME, OrderColumns.ORDER_TYPE+"=?", new String[]{order_type});
	}
}
