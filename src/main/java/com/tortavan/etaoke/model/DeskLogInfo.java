/*
 * Holds one log line for a desk order: an id, a time string, the operator name and the message
 * text. DeskOrder keeps a list of these, and the values are stored as given.
 */
package com.tortavan.etaoke.model;

public class DeskLogInfo {
	private int deskLogID;
	private String deskLogTime;
	private String operatorName;
	private String deskLogInfo;

	public int getDeskLogID() {
		return deskLogID;
	}

	public String getDeskLogTime() {
		return deskLogTime;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getDeskLogInfo() {
		return deskLogInfo;
	}

	public void setDeskLogID(int deskLogID) {
		this.deskLogID = deskLogID;
	}

	public void setDeskLogTime(String deskLogTime) {
		this.deskLogTime = deskLogTime;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setDeskLogInfo(String deskLogInfo) {
		this.deskLogInfo = deskLogInfo;
	}
}
