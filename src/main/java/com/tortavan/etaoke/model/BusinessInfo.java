/*
 * Holds one business entry's id, name, open status code and message, takeout setting, function id,
 * shown flag and open-failure cause as a Serializable bean with plain getters and setters. The
 * static int constants use the same values as those in BusinessData plus EDS_ID at 1006; no method
 * here reads them.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

public class BusinessInfo implements Serializable {
	
	public static final int 	RESTAURANT_INFO_ID = 2001;
	public static final int 	TAKEOUT_ID = 1001;
	public static final int 	SETS_ID = 1002;
	public static final int 	INSIDE_ID = 1003;
	public static final int 	PAY_ID = 1004;
	public static final int 	GROUP_BUY_ID = 1005;
	public static final int     EDS_ID = 1006;
	public static final int 	SETTINGS_ID = 9999;
	
	private int                 business_id;
	private String              business_name;
	/**
	 * The status code and its message are separate fields and nothing here keeps them consistent,
	 * so setting one leaves the other unchanged.
	 */
	private int                 business_open_status_code;
	private String              business_open_status_msg;
	private boolean             takeout_serveice_setting_status;
	/**
	 * Starts at 0 until setFunctionID is called; the setter assigns the field without this because
	 * the parameter name differs in case.
	 */
	private int                 FunctionID;
	/**
	 * Defaults to false for a new instance and is not tied to any other field.
	 */
	private boolean             isShowed;
	private String              business_open_fail_cause;
	
	public int getBusiness_id() {
		return business_id;
	}
	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}
	public String getBusiness_name() {
		return business_name;
	}
	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}
	public int getBusiness_open_status_code() {
		return business_open_status_code;
	}
	public void setBusiness_open_status_code(int business_open_status_code) {
		this.business_open_status_code = business_open_status_code;
	}
	public String getBusiness_open_status_msg() {
		return business_open_status_msg;
	}
	public void setBusiness_open_status_msg(String business_open_status_msg) {
		this.business_open_status_msg = business_open_status_msg;
	}
	public boolean isTakeout_serveice_setting_status() {
		return takeout_serveice_setting_status;
	}
	public void setTakeout_serveice_setting_status(
			boolean takeout_serveice_setting_status) {
		this.takeout_serveice_setting_status = takeout_serveice_setting_status;
	}
	public int getFunctionID() {
		return FunctionID;
	}
	public void setFunctionID(int functionID) {
		FunctionID = functionID;
	}
	public boolean isShowed() {
		return isShowed;
	}
	public void setShowed(boolean isShowed) {
		this.isShowed = isShowed;
	}
	public String getBusiness_open_fail_cause() {
		return business_open_fail_cause;
	}
	public void setBusiness_open_fail_cause(String business_open_fail_cause) {
		this.business_open_fail_cause = business_open_fail_cause;
	}

}
