/*
 * Pairs a payment_id with its payment_name; ReceiptEnterInfo extends this class, so changing these
 * fields changes that type too.
 */
package com.tortavan.etaoke.model;

/**
 * 堂食收款方式（Gson，存入 DataPref 后再解析）
 */
public class InsideReceiptWay {

	private int payment_id;
	private String payment_name;

	public int getPayment_id() {
		return payment_id;
	}

	public void setPayment_id(int payment_id) {
		this.payment_id = payment_id;
	}

	public String getPayment_name() {
		return payment_name;
	}

	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}
}
