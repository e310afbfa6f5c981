/*
 * Holds one row of a business statistic: a type code, its display name, a count and a money total.
 * The underscore field names matter because Gson fills fields by matching their names to the JSON
 * keys by default.
 */
package com.tortavan.etaoke.model;

/**
 * 营业统计的一项（Gson）
 */
public class Statistic {

	private int business_type;
	private String business_name;
	private int count;
	/**
	 * total is a double, so sums carry binary rounding; StringUtils.formatPrice(double) rounds it
	 * half-up to two decimals for display.
	 */
	private double total;

	public int getBusiness_type() {
		return business_type;
	}

	public void setBusiness_type(int business_type) {
		this.business_type = business_type;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
