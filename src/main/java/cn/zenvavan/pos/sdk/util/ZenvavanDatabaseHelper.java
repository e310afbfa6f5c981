/*
 * SQLiteOpenHelper subclass that creates the pay_orders and user tables and seeds user with one
 * row. The name and version come from the constructor arguments; the shorter constructors fill in
 * version 1 and a null cursor factory. SQLiteOpenHelper calls onCreate only when the database is
 * first created, so schema edits there do not reach existing databases. onUpgrade runs when the
 * version passed is higher than the stored one.
 */
package cn.zenvavan.pos.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZenvavanDatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "weipasspos";
	public static final String PAY_ORDERS_TABLE = "pay_orders";
	public static final String USER_TABLE = "user";
	public static final String ORDER_PAY_ID = "id";
	public static final String ORDER_CARD_NUMBER = "card_number";
	public static final String ORDER_PAY_AMOUNT = "pay_amount";
	public static final String ORDER_PAY_USER = "pay_user";
	public static final String ORDER_PAY_MOBILE = "pay_mobile";
	public static final String ORDER_PAY_TIME = "pay_time";
	public static final String ORDER_PAY_SIGN = "pay_sign";
	public static final String ORDER_PAY_PWD = "pay_pwd";
	public static final String USER_ID = "id";
	public static final String USER_NAME = "user_name";
	public static final String USER_SHENGFENZHENG = "user_shengfenzheng";
	public static final String USER_CARD_NUMBER = "user_card_number";
	public static final String USER_CARD_NAME = "user_card_name";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_SHOP = "user_shop";
	public static final String USER_ADDRESS = "user_address";
	public static final String USER_SIGN = "sign";
	private static final int VERSION = 1;

	public ZenvavanDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public ZenvavanDatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	public ZenvavanDatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY AUTOINCREMENT, so ids are never reused after deletes. Every
		// other column is declared varchar, which SQLite treats as text affinity without enforcing
		// the length.
		db.execSQL("CREATE TABLE " + PAY_ORDERS_TABLE + "("
				+ ORDER_PAY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ORDER_CARD_NUMBER + " varchar(50),"
				+ ORDER_PAY_AMOUNT + " varchar(40) ,"
				+ ORDER_PAY_USER + " varchar(40)," 
				+ ORDER_PAY_MOBILE + " varchar(40)," 
				+ ORDER_PAY_PWD + " varchar(40)," 
				+ ORDER_PAY_TIME + " varchar(40)," 
				+ ORDER_PAY_SIGN + " varchar(600)" + ")");
		// Here id has no AUTOINCREMENT, so it aliases the rowid, and the row seeded below takes id
		// 1.
		db.execSQL("CREATE TABLE "+ USER_TABLE +"("
				+ USER_ID + " INTEGER PRIMARY KEY ,"
				+ USER_NAME + " varchar(20),"
				+ USER_SHOP + " varchar(40) ,"+ USER_ADDRESS + 
				" varchar(20)," + USER_SHENGFENZHENG + " varchar(40)," + USER_CARD_NUMBER + " varchar(40)," + USER_CARD_NAME + " varchar(40)," + USER_EMAIL + " varchar(40)" + ")");

		// The seed row gives id as the string "1", which the integer primary key stores as 1.
		// user_email is not put, so that column starts as NULL.
		ContentValues values = new ContentValues();
		values.put(USER_NAME, "");
		values.put(USER_CARD_NUMBER, "");
		values.put(USER_CARD_NAME, "");
		values.put(USER_SHOP, "");
		values.put(USER_SHENGFENZHENG, "");
		values.put(USER_ADDRESS, "");
		values.put(USER_ID, "1");
		db.insert(USER_TABLE, null, values);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
