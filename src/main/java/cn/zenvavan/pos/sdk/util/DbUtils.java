/*
 * Reads and writes payment orders and a single user record in a local SQLite database. Each call
 * opens its own ZenvavanDatabaseHelper with the same database name and closes the database before
 * returning. The user record is always the row with id 1, so updateUserToDB only changes a row
 * that already exists. Exceptions are printed and swallowed, so callers get an empty list, null,
 * or no change, with no error signal.
 */
package cn.zenvavan.pos.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	public static List<PayOrder> ReadPayOrdersFromDB(Context context) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<PayOrder> payOrders = new ArrayList<PayOrder>();
		try {
			ZenvavanDatabaseHelper dbHelper = new ZenvavanDatabaseHelper(context,
					"weipasspos");
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(
					"SELECT id,card_number,pay_amount,pay_mobile,pay_user,pay_time,pay_sign "
							+ "FROM pay_orders", null);
			// 从最后一条开始倒序读取
			cursor.moveToLast();
			// On an empty table moveToLast fails and isBeforeFirst is already true, so an empty
			// list is returned. Otherwise rows are read from last to first, reversing the cursor's
			// natural order, since the query has no ORDER BY.
			while (!cursor.isBeforeFirst()) {
				PayOrder payOrder = new PayOrder();
				payOrder.setId(cursor.getInt(0));
				payOrder.setCardNumber(cursor.getString(1));
				payOrder.setPayAmount(cursor.getString(2));
				payOrder.setPayMobile(cursor.getString(3));
				payOrder.setPayUser(cursor.getString(4));
				payOrder.setPayTime(cursor.getString(5));
				// The pay_sign column is stored through setBit, and insert writes it back from
				// getBit.
				payOrder.setBit(cursor.getString(6));

				payOrders.add(payOrder);
				cursor.moveToPrevious();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return payOrders;
	}

	public static void InsertPayOrderToDB(PayOrder payOrder, Context context) {
		try {
			ZenvavanDatabaseHelper dbHelper = new ZenvavanDatabaseHelper(context,
					"weipasspos");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("card_number", payOrder.getCardNumber());
			values.put("pay_amount", payOrder.getPayAmount());
			values.put("pay_time", payOrder.getPayTime());
			values.put("pay_user", payOrder.getPayUser());
			values.put("pay_mobile", payOrder.getPayMobile());
			// pay_pwd is written here but is not in the column list that ReadPayOrdersFromDB
			// selects.
			values.put("pay_pwd", payOrder.getPayPwd());
			values.put("pay_sign", payOrder.getBit());
			db.insert("pay_orders", null, values);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void DeletePayOrderToDB(String table, Context context) {
		try {
			ZenvavanDatabaseHelper dbHelper = new ZenvavanDatabaseHelper(context,
					"weipasspos");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Removes every row of whatever table is named, not only pay_orders.
			db.execSQL("delete from " + table);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static User ReadUserFromDB(Context context) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		User user = null;
		try {
			ZenvavanDatabaseHelper dbHelper = new ZenvavanDatabaseHelper(context,
					"weipasspos");
			db = dbHelper.getReadableDatabase();

			cursor = db
					.rawQuery(
							"SELECT id,user_name,user_card_number,user_card_name,user_shop,user_address,user_email,user_shengfenzheng FROM user WHERE id=?",
							new String[] { "1" });
			cursor.moveToFirst();

			// Only the row with id 1 is read; if it is missing or any error occurs, null is
			// returned.
			if (cursor.getCount() > 0) {
				user = new User();
				user.setId(cursor.getInt(0));
				user.setUserName(cursor.getString(1));
				user.setUserCardNumber(cursor.getString(2));
				user.setUserCardName(cursor.getString(3));
				user.setUserShop(cursor.getString(4));
				user.setUserAddress(cursor.getString(5));
				user.setUserEmail(cursor.getString(6));
				user.setUserShenfenzheng(cursor.getString(7));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return user;
	}

	public static void updateUserToDB(User user, Context context) {
		try {
			ZenvavanDatabaseHelper dbHelper = new ZenvavanDatabaseHelper(context,
					"weipasspos");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// user_name is not written, so the update leaves it unchanged.
			values.put("user_card_number", user.getUserCardNumber());
			values.put("user_card_name", user.getUserCardName());
			values.put("user_shop", user.getUserShop());
			values.put("user_address", user.getUserAddress());
			values.put("user_email", user.getUserEmail());
			values.put("user_shengfenzheng",
					user.getUserShenfenzheng());
			// Only the row with id 1 is updated; if it does not exist, nothing is written and no
			// row is inserted.
			db.update("user", values,
					"id=?", new String[] { "1" });
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
