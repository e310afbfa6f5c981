/*
 * Plain holder of one payment order: number, status text and code, paid and read flags, order and
 * pay dates as text, payment, phone, price and source platform details. It has no equals or
 * hashCode of its own, so comparison is by identity, and it shares no type with Order despite the
 * similar fields.
 */
package com.tortavan.etaoke.model;

/**
 * 支付订单
 */
public class PayOrder {

	private String orderNo;
	private String orderStatu;
	private int orderStatuCode;
	/**
	 * paid and read are independent booleans that read false until set; nothing here links paid to
	 * whether payDate is present.
	 */
	private boolean paid;
	private boolean read;
	/**
	 * Dates are kept as the strings given; no parsing or ordering check happens here.
	 */
	private String orderDate;
	private String payDate;
	private String payment;
	private String phone;
	/**
	 * A float amount, set unchecked, so negative or zero values pass through.
	 */
	private float price;
	private String orderPlatform;
	private String orderPlatformSource;
	private String orderPlatformUrl;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderStatu() {
		return orderStatu;
	}

	public void setOrderStatu(String orderStatu) {
		this.orderStatu = orderStatu;
	}

	public int getOrderStatuCode() {
		return orderStatuCode;
	}

	public void setOrderStatuCode(int orderStatuCode) {
		this.orderStatuCode = orderStatuCode;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getOrderPlatform() {
		return orderPlatform;
	}

	public void setOrderPlatform(String orderPlatform) {
		this.orderPlatform = orderPlatform;
	}

	public String getOrderPlatformSource() {
		return orderPlatformSource;
	}

	public void setOrderPlatformSource(String orderPlatformSource) {
		this.orderPlatformSource = orderPlatformSource;
	}

	public String getOrderPlatformUrl() {
		return orderPlatformUrl;
	}

	public void setOrderPlatformUrl(String orderPlatformUrl) {
		this.orderPlatformUrl = orderPlatformUrl;
	}
}
