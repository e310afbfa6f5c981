/*
 * Plain pair of an int reason ID and its text, read and written through getters and setters with
 * no validation.
 */
package com.tortavan.etaoke.model;

public class ReasonBean {

	private int reasonID ;
	
	private String reason ;

	public int getReasonID() {
		return reasonID;
	}

	public String getReason() {
		return reason;
	}

	public void setReasonID(int reasonID) {
		this.reasonID = reasonID;
	}

	public void setReason(String reason) {
		this.reason = reason;
	} 
}
