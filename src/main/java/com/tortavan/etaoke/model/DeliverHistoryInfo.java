/*
 * Holds one delivery history entry: an int id, a time string and a status message, with plain
 * getters and setters and no checks.
 */
package com.tortavan.etaoke.model;

public class DeliverHistoryInfo {
	
	private int deliverID;
	private String deliverTime;
	private String deliverStatusMsg;
	
	public int getDeliverID() {
		return deliverID;
	}
	public void setDeliverID(int deliverID) {
		this.deliverID = deliverID;
	}
	public String getDeliverTime() {
		return deliverTime;
	}
	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}
	public String getDeliverStatusMsg() {
		return deliverStatusMsg;
	}
	public void setDeliverStatusMsg(String deliverStatusMsg) {
		this.deliverStatusMsg = deliverStatusMsg;
	}
}
