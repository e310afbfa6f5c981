/*
 * Serializable holder of one payment record with ids, amount, method, times, customer and table
 * data. The fixed serialVersionUID keeps stored instances readable across compatible field
 * changes.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

/**
 * 收款记录（Gson：字段名即 JSON 键）
 */
public class ReceiptOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_id;
	private String trade_id;
	private double amount;
	/**
	 * pay_method is an int code and pay_type is a String, set separately, so nothing here keeps
	 * them consistent.
	 */
	private int pay_method;
	private String pay_type;
	/**
	 * order_time and pay_time are longs with no unit conversion here, and they read 0 when absent.
	 */
	private long order_time;
	private long pay_time;
	private String user_name;
	private String mobile;
	private String table_no;
	/**
	 * Bean naming turns the is_read field into isIs_read and setIs_read; renaming the field would
	 * also change its JSON key.
	 */
	private boolean is_read;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(String trade_id) {
		this.trade_id = trade_id;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getPay_method() {
		return pay_method;
	}

	public void setPay_method(int pay_method) {
		this.pay_method = pay_method;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public long getOrder_time() {
		return order_time;
	}

	public void setOrder_time(long order_time) {
		this.order_time = order_time;
	}

	public long getPay_time() {
		return pay_time;
	}

	public void setPay_time(long pay_time) {
		this.pay_time = pay_time;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTable_no() {
		return table_no;
	}

	public void setTable_no(String table_no) {
		this.table_no = table_no;
	}

	public boolean isIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}
}
