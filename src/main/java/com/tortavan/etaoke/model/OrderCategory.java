/*
 * Holds one order status as three values: its code, its display text and the number of orders in
 * it. Each setter changes only its own field, so nothing keeps the code and the text matching.
 */
package com.tortavan.etaoke.model;

public class OrderCategory {

	/**
	 * 订单状态码
	 */
	private int orderStatuCode;

	/**
	 * 订单状态文字
	 */
	private String orderStatu;

	/**
	 * 订单数量
	 */
	private int orderCount;
	
	public int getOrderStatuCode() {
		return orderStatuCode;
	}

	public String getOrderStatu() {
		return orderStatu;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderStatuCode(int orderStatuCode) {
		this.orderStatuCode = orderStatuCode;
	}

	public void setOrderStatu(String orderStatu) {
		this.orderStatu = orderStatu;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	
	
}
