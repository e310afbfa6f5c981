/*
 * Plain record of one order with no logic and no validation. Every String field starts as "", so
 * its getter returns a non-null value unless a setter was given null. The numeric fields start at
 * 0. The platform name, URL and source tag are three independent fields, and setting one never
 * updates the others.
 */
package com.tortavan.etaoke.model;

/**
 * 未登录历史订单实体类
 */
public class NotLoginOrder {

	/**
	 * 供应商名称
	 */
	private String supplierName = "";
	/**
	 * 订单日期
	 */
	private String orderDate = "";
	/**
	 * 订单类型
	 */
	private String orderType = "";
	/**
	 * 订单来源
	 */
	private String orderPlatformName = "";
	/**
	 * 订单平台
	 */
	private String orderPlatformURL = "";
	
	/**
	 * 订单来源
	 */
	private String orderPlatformSource = "";
	/**
	 * 顾客合计总价
	 */
	private float customerTotal;
	/**
	 * 支付方式
	 */
	private String payment = "";
	/**
	 * 送餐地址
	 */
	private String address = "";
	/**
	 * 送餐距离
	 */
	private String distance = "";
	/**
	 * 送餐人名字
	 */
	private String peopleName = "";
	/**
	 * 送餐人数
	 */
	private int peopleCount;
	/**
	 * 订单备注
	 */
	private String remark = "";
	/**
	 * 台号
	 */
	private String tableNo = "";
	/**
	 * 送餐人的性别
	 */
	private int sex;
	
	
	/**
	 * 获取：供应商名称
	 */
	public String getSupplierName() {
		return supplierName;
	}
	/**
	 * 获取：订单日期
	 */
	public String getOrderDate() {
		return orderDate;
	}
	/**
	 * 获取：订单类型
	 */
	public String getOrderType() {
		return orderType;
	}
	/**
	 * 获取：订单平台名称
	 */
	public String getOrderPlatformName() {
		return orderPlatformName;
	}
	/**
	 * 获取：订单平台URL
	 */
	public String getOrderPlatformURL() {
		return orderPlatformURL;
	}
	/**
	 * 获取：顾客合计总价
	 */
	public float getCustomerTotal() {
		// The total is a float, so values like 0.1 are not stored exactly; sums can drift, and the
		// value should be formatted to two decimals before display.
		return customerTotal;
	}
	/**
	 * 获取：支付方式
	 */
	public String getPayment() {
		return payment;
	}
	/**
	 * 获取：送餐地址
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * 获取：送餐距离
	 */
	public String getDistance() {
		return distance;
	}
	/**
	 * 获取：送餐人的名字
	 */
	public String getPeopleName() {
		return peopleName;
	}
	/**
	 * 获取：送餐人数
	 */
	public int getPeopleCount() {
		// No range check is made; zero or negative counts are stored as given.
		return peopleCount;
	}
	/**
	 * 获取：备注
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * 获取：台号
	 */
	public String getTableNo() {
		return tableNo;
	}
	/**
	 * 获取：性别
	 */
	public int getSex() {
		// The class itself does not define which numbers stand for which sex.
		return sex;
	}	
	
	/**
	 * 设置：供应商名称
	 */
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	/**
	 * 设置：订单日期
	 */
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	/**
	 * 设置：订单类型
	 */
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	/**
	 * 设置：订单平台
	 */
	public void setOrderPlatformName(String orderPlatformName) {
		this.orderPlatformName = orderPlatformName;
	}
	/**
	 * 设置：订单平台URL
	 */
	public void setOrderPlatformURL(String orderPlatformURL) {
		// Passing null here replaces the "" default, and getOrderPlatformURL then returns null.
		this.orderPlatformURL = orderPlatformURL;
	}
	/**
	 * 设置：顾客合计总价
	 */
	public void setCustomerTotal(float customerTotal) {
		// Stored as given, with no rounding.
		this.customerTotal = customerTotal;
	}
	/**
	 * 设置：支付方式
	 */
	public void setPayment(String payment) {
		this.payment = payment;
	}
	/**
	 * 设置：送餐地址
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * 设置：送餐距离
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/**
	 * 设置：送餐人姓名
	 */
	public void setPeopleName(String peopleName) {
		this.peopleName = peopleName;
	}
	/**
	 * 设置：送餐人数
	 */
	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}
	/**
	 * 设置：备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * 设置：台号
	 */
	public void setTableNo(String tableNo) {
		this.tableNo = tableNo;
	}
	/**
	 * 设置：性别
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}
	/**
	 * 订单来源tag
	 */
	public String getOrderPlatformSource() {
		return orderPlatformSource;
	}
	/**
	 * Independent of orderPlatformName; both may need setting for the same order.
	 */
	public void setOrderPlatformSource(String orderPlatformSource) {
		this.orderPlatformSource = orderPlatformSource;
	}
	
	
	
}
