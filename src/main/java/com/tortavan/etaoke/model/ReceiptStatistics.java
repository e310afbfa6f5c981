/*
 * Serializable holder for three amounts named for today, the month and the total. They are kept as
 * doubles and accessed through snake_case getters and setters that do no arithmetic.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

public class ReceiptStatistics implements Serializable {

	/**
	 * Fixed serialVersionUID, so serialized forms stay readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -2832088888345970633L;

	private double today_amount;

	private double month_amount;

	private double total_amount;

	public double getToday_amount() {
		return today_amount;
	}

	public void setToday_amount(double today_amount) {
		this.today_amount = today_amount;
	}

	public double getMonth_amount() {
		return month_amount;
	}

	public void setMonth_amount(double month_amount) {
		this.month_amount = month_amount;
	}

	public double getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(double total_amount) {
		this.total_amount = total_amount;
	}

}
