/*
 * Column names shared by DBOperation's table definition and its queries.
 */
package com.tortavan.etaoke.db;

public class OrderColumns {
	public static final String _ID = "_id";
	public static final String ORDER_TYPE = "order_type";
}
