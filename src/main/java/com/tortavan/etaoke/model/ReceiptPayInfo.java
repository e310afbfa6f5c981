/*
 * Serializable holder of one payment request: order and trade ids, amount, a pay_url and an int
 * type, all stored unchecked.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

/**
 * 收款单（Gson：字段名即 JSON 键）
 */
public class ReceiptPayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_id;
	private String trade_id;
	private double amount;
	/**
	 * pay_url is kept as a plain String; nothing here parses or opens it.
	 */
	private String pay_url;
	/**
	 * Reads 0 when absent.
	 */
	private int type;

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

	public String getPay_url() {
		return pay_url;
	}

	public void setPay_url(String pay_url) {
		this.pay_url = pay_url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
