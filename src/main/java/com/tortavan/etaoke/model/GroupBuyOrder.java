/*
 * Plain holder of one voucher order: codes, times, phone, price, source platform details, and a
 * status given both as a code and as a message. It does not override equals or hashCode, so two
 * instances with the same data are still distinct.
 */
package com.tortavan.etaoke.model;

/**
 * 团购券
 */
public class GroupBuyOrder {

	private String orderId;
	private String couponsCode;
	private String couponsInfo;
	/**
	 * consumeTime is kept as the text given; no parsing or format check happens here.
	 */
	private String consumeTime;
	private String phone;
	/**
	 * A float, so decimal amounts may not be stored exactly; formatting for display is left to
	 * callers.
	 */
	private float price;
	private String orderPlatform;
	private String orderPlatformSource;
	private String orderPlatformUrl;
	/**
	 * statusCode and statusMsg are set independently, so nothing here keeps them in agreement.
	 */
	private int statusCode;
	private String statusMsg;
	private String supplier;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCouponsCode() {
		return couponsCode;
	}

	public void setCouponsCode(String couponsCode) {
		this.couponsCode = couponsCode;
	}

	public String getCouponsInfo() {
		return couponsInfo;
	}

	public void setCouponsInfo(String couponsInfo) {
		this.couponsInfo = couponsInfo;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public void setConsumeTime(String consumeTime) {
		this.consumeTime = consumeTime;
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

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
}
