/*
 * Order subtype for a call made from a table, adding the call time, the table number, a service
 * type and a handling state. serviceType and handleState are plain ints, and the setters do not
 * check them against the constants declared here.
 */
package com.tortavan.etaoke.model;

/**
 * 呼叫服务订单类
 * 
 */
public class ServiceOrder extends Order {
	public static final int SERVICE_TYPE_SERVICE = 1;
	public static final int SERVICE_TYPE_URGE = 2;
	public static final int SERVICE_TYPE_PAY = 3;
	
	/**
	 * STATE_SUCCESS is 0, the default for an unset int, so a new object's handleState equals
	 * STATE_SUCCESS until setHandleState is called.
	 */
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_NEW = 1;
	private String callTime;
	private int serviceType;
	private int handleState;
	private String tableNum;

	public String getCallTime() {
		return callTime;
	}

	public int getServiceType() {
		return serviceType;
	}

	public int getHandleState() {
		return handleState;
	}

	public String getTableNum() {
		return tableNum;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public void setHandleState(int handleState) {
		this.handleState = handleState;
	}

	public void setTableNum(String tableNum) {
		this.tableNum = tableNum;
	}
}
