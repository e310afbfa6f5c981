/*
 * Holds one desk order: order number, guest name, phone, sex and count, reservation and order
 * times, platform name, source and URL, state code and message, remark, and a list of DeskLogInfo
 * entries. The getters and setters store and return values as given, with no parsing of the time
 * strings.
 */
package com.tortavan.etaoke.model;

import java.util.ArrayList;

public class DeskOrder {

	private String deskOrderNo;
	/**
	 * Name and phone start as empty strings rather than null, so they can be displayed before any
	 * setter runs; a setter can still store null.
	 */
	private String deskName = "";
	private String deskPhone = "";
	/**
	 * Defaults to -1 before a value is set, which keeps it apart from a sex value of 0.
	 */
	private int    deskSex = -1;
	private int    deskNum;
	private String reserveTime;
	private String orderTime;
	private String orderPlatformName;
	private String orderPlatformSoure;
	private String orderPlatformURL;
	private int    deskState;
	private String deskStateMsg;
	private String deskRemark;
	/**
	 * Null until setDeskLogList is called; the getter returns this same list object, so changes
	 * made through it show up in this order.
	 */
	private ArrayList<DeskLogInfo> deskLogList;

	public String getDeskOrderNo() {
		return deskOrderNo;
	}

	public String getDeskName() {
		return deskName;
	}

	public String getDeskPhone() {
		return deskPhone;
	}

	public int getDeskSex() {
		return deskSex;
	}

	public int getDeskNum() {
		return deskNum;
	}

	public String getReserveTime() {
		return reserveTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getOrderPlatformName() {
		return orderPlatformName;
	}

	public String getOrderPlatformURL() {
		return orderPlatformURL;
	}

	public int getDeskState() {
		return deskState;
	}

	public String getDeskStateMsg() {
		return deskStateMsg;
	}

	public String getDeskRemark() {
		return deskRemark;
	}

	public ArrayList<DeskLogInfo> getDeskLogList() {
		return deskLogList;
	}

	public String getOrderPlatformSoure() {
		return orderPlatformSoure;
	}

	public void setDeskOrderNo(String deskOrderNo) {
		this.deskOrderNo = deskOrderNo;
	}

	public void setDeskName(String deskName) {
		this.deskName = deskName;
	}

	public void setDeskPhone(String deskPhone) {
		this.deskPhone = deskPhone;
	}

	public void setDeskSex(int deskSex) {
		this.deskSex = deskSex;
	}

	public void setDeskNum(int deskNum) {
		this.deskNum = deskNum;
	}

	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setOrderPlatformName(String orderPlatformName) {
		this.orderPlatformName = orderPlatformName;
	}

	public void setOrderPlatformURL(String orderPlatformURL) {
		this.orderPlatformURL = orderPlatformURL;
	}

	public void setDeskState(int deskState) {
		this.deskState = deskState;
	}

	public void setDeskStateMsg(String deskStateMsg) {
		this.deskStateMsg = deskStateMsg;
	}

	public void setDeskRemark(String deskRemark) {
		this.deskRemark = deskRemark;
	}

	public void setDeskLogList(ArrayList<DeskLogInfo> deskLogList) {
		this.deskLogList = deskLogList;
	}

	public void setOrderPlatformSoure(String orderPlatformSoure) {
		this.orderPlatformSoure = orderPlatformSoure;
	}
}
