/*
 * Pairs a payment_id with a payment_title; both are stored unchecked and read 0 or null when
 * absent.
 */
package com.tortavan.etaoke.model;

/**
 * 收款记录分类（Gson）
 */
public class ReceiptRecordTitleInfo {

	private int payment_id;
	private String payment_title;

	public int getPayment_id() {
		return payment_id;
	}

	public void setPayment_id(int payment_id) {
		this.payment_id = payment_id;
	}

	public String getPayment_title() {
		return payment_title;
	}

	public void setPayment_title(String payment_title) {
		this.payment_title = payment_title;
	}
}
