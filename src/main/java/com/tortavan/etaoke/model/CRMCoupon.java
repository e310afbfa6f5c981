/*
 * Describes one coupon as a Serializable bean: a numeric type, a title, a description, an amount,
 * and the name, count and price of a dish. The CRM_COUPON constants list the six type codes, 1 to
 * 6, that coupon_type can be compared with; the setter accepts any int without checking it.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

public class CRMCoupon implements Serializable {

	/**
	 * Fixed so that serialized coupons stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -3109214461263333276L;

	public static final int CRM_COUPON_DELGOLD_TYPE = 1;
	public static final int CRM_COUPON_DISH_TYPE = 2;
	public static final int CRM_COUPON_DISH_TICKET_TYPE = 3;
	public static final int CRM_COUPON_INTEGRAL_TYPE = 4;
	public static final int CRM_COUPON_DELIVERY_TYPE = 5;
	public static final int CRM_COUPON_PACKING_TYPE = 6;

	private int    coupon_type;
	private String coupon_title;
	private String coupon_describe;
	/**
	 * The amount and the dish count and price are kept as strings exactly as set; nothing here
	 * parses them or does arithmetic, so a caller must convert them before computing totals.
	 */
	private String amount;
	private String supplier_dish_name;
	private String supplier_dish_num;
	private String supplier_dish_price;

	public int getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(int coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getCoupon_title() {
		return coupon_title;
	}

	public void setCoupon_title(String coupon_title) {
		this.coupon_title = coupon_title;
	}

	public String getCoupon_describe() {
		return coupon_describe;
	}

	public void setCoupon_describe(String coupon_describe) {
		this.coupon_describe = coupon_describe;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getSupplier_dish_name() {
		return supplier_dish_name;
	}

	public void setSupplier_dish_name(String supplier_dish_name) {
		this.supplier_dish_name = supplier_dish_name;
	}

	public String getSupplier_dish_num() {
		return supplier_dish_num;
	}

	public void setSupplier_dish_num(String supplier_dish_num) {
		this.supplier_dish_num = supplier_dish_num;
	}

	public String getSupplier_dish_price() {
		return supplier_dish_price;
	}

	public void setSupplier_dish_price(String supplier_dish_price) {
		this.supplier_dish_price = supplier_dish_price;
	}

}
