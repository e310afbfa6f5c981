/*
 * Holds a delivery's courier name and phone, a status code and message, and a list of
 * DeliverHistoryInfo entries as a plain bean.
 */
package com.tortavan.etaoke.model;

import java.util.ArrayList;

public class EdsDeliverOrder {

	/**
	 * Name and phone start as empty strings, while the status message and history list stay null
	 * until they are set.
	 */
	private String deliverName = "";
	private String deliverPhone = "";
	private int    deliverStatus;
	private String deliverStatusMsg;
	private ArrayList<DeliverHistoryInfo> deliverHistoryList;

	public String getDeliverName() {
		return deliverName;
	}

	public void setDeliverName(String deliverName) {
		this.deliverName = deliverName;
	}

	public String getDeliverPhone() {
		return deliverPhone;
	}

	public void setDeliverPhone(String deliverPhone) {
		this.deliverPhone = deliverPhone;
	}

	public int getDeliverStatus() {
		return deliverStatus;
	}

	public void setDeliverStatus(int deliverStatus) {
		this.deliverStatus = deliverStatus;
	}

	public String getDeliverStatusMsg() {
		return deliverStatusMsg;
	}

	public void setDeliverStatusMsg(String deliverStatusMsg) {
		this.deliverStatusMsg = deliverStatusMsg;
	}

	/**
	 * Returns the stored list object itself, so edits made through it change this order's history.
	 */
	public ArrayList<DeliverHistoryInfo> getDeliverHistoryList() {
		return deliverHistoryList;
	}

	public void setDeliverHistoryList(
			ArrayList<DeliverHistoryInfo> deliverHistoryList) {
		this.deliverHistoryList = deliverHistoryList;
	}
}
