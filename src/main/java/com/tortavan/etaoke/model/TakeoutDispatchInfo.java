/*
 * Holds one delivery time window as a start string and an end string. No parsing or ordering check
 * is done, so the format and whether the start comes before the end depend on whoever sets them.
 */
package com.tortavan.etaoke.model;

/**
 * 外卖配送信息类
 * 
 */
public class TakeoutDispatchInfo {
	private String dispatchStartTime;
	private String dispatchEndTime;

	public String getDispatchStartTime() {
		return dispatchStartTime;
	}

	public String getDispatchEndTime() {
		return dispatchEndTime;
	}

	public void setDispatchStartTime(String dispatchStartTime) {
		this.dispatchStartTime = dispatchStartTime;
	}

	public void setDispatchEndTime(String dispatchEndTime) {
		this.dispatchEndTime = dispatchEndTime;
	}
}
