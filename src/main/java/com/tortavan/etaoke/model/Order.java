/*
 * Base order data: order number, status as text and as a code, times, total, the dish list, and
 * payment and source platform details. equals and hashCode use the same nine fields, so equal
 * orders always have equal hashes. The dish list, invoice, remark, payType, oldUser, supplierName
 * and the platform fields are ignored by both, so two orders that differ only in those fields
 * compare equal.
 */
package com.tortavan.etaoke.model;

import java.util.List;

/**
 * 订单基类（外卖单、呼叫服务单）
 */
public class Order {

	private String orderNo;
	private String orderStatu;
	private int orderStatuCode;
	private String orderTime;
	private String arriveTime;
	private String actualTime;
	private float customerTotal;
	/**
	 * Stored by reference and left out of equals and hashCode, so changing the dishes never
	 * changes equality.
	 */
	private List<Cuisine> cuisineList;
	private String invoice;
	private String remark;
	private String payType;
	private boolean paid;
	private boolean oldUser;
	private int supplierId;
	private String supplierName;
	private String platformName;
	private String platformSource;
	private String platformURL;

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

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getActualTime() {
		return actualTime;
	}

	public void setActualTime(String actualTime) {
		this.actualTime = actualTime;
	}

	public float getCustomerTotal() {
		return customerTotal;
	}

	public void setCustomerTotal(float customerTotal) {
		this.customerTotal = customerTotal;
	}

	public List<Cuisine> getCuisineList() {
		return cuisineList;
	}

	public void setCuisineList(List<Cuisine> cuisineList) {
		this.cuisineList = cuisineList;
	}

	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public boolean isOldUser() {
		return oldUser;
	}

	public void setOldUser(boolean oldUser) {
		this.oldUser = oldUser;
	}

	public int getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformSource() {
		return platformSource;
	}

	public void setPlatformSource(String platformSource) {
		this.platformSource = platformSource;
	}

	public String getPlatformURL() {
		return platformURL;
	}

	public void setPlatformURL(String platformURL) {
		this.platformURL = platformURL;
	}

	/**
	 * Equal when every Order field is equal; subclasses combine this with their own fields.
	 */
	@Override
	public int hashCode() {
		// Folds the compared fields with a multiplier of 31; a null field counts as 0, and paid
		// adds 1231 when true or 1237 when false. Mutable fields feed the hash, so changing one
		// while the order is held in a HashSet or used as a HashMap key leaves it unfindable.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((orderNo == null) ? 0 : orderNo.hashCode());
		result = prime * result + ((orderStatu == null) ? 0 : orderStatu.hashCode());
		result = prime * result + orderStatuCode;
		result = prime * result + ((orderTime == null) ? 0 : orderTime.hashCode());
		result = prime * result + ((arriveTime == null) ? 0 : arriveTime.hashCode());
		result = prime * result + ((actualTime == null) ? 0 : actualTime.hashCode());
		// Uses the float's bit pattern so hashCode matches equals, where -0.0f and 0.0f differ and
		// NaN equals NaN.
		result = prime * result + Float.floatToIntBits(customerTotal);
		result = prime * result + (paid ? 1231 : 1237);
		result = prime * result + supplierId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so an Order never equals a subclass instance even
		// when the fields are identical; this keeps equals symmetric across subclasses.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Order other = (Order) obj;
		// Compares the fields in declaration order and stops at the first mismatch.
		return same(orderNo, other.orderNo) && same(orderStatu, other.orderStatu)
				&& orderStatuCode == other.orderStatuCode && same(orderTime, other.orderTime)
				&& same(arriveTime, other.arriveTime) && same(actualTime, other.actualTime)
				&& Float.floatToIntBits(customerTotal) == Float.floatToIntBits(other.customerTotal)
				&& paid == other.paid && supplierId == other.supplierId;
	}

	private static boolean same(Object a, Object b) {
		// Null-safe equality: same(null, null) is true, same(null, "A1") is false, and otherwise
		// String.equals decides.
		return a == null ? b == null : a.equals(b);
	}
}
