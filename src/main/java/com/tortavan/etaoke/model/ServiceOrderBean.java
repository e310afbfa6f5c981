/*
 * Plain holder for one service call entry, made of an order number, a table number, an int
 * serverType and a message string for that type. All of these are set and read without checks.
 */
package com.tortavan.etaoke.model;

public class ServiceOrderBean {

	private String orderNum ;
	
	private String tableNo ;

	/**
	 * Nothing here ties this value to ServiceOrder's SERVICE_TYPE constants, and it is 0 until
	 * set.
	 */
	private int serverType ;
	
	private String serviceTypeMSg ;

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setTableNo(String tableNo) {
		this.tableNo = tableNo;
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}

	public void setServiceTypeMSg(String serviceTypeMSg) {
		this.serviceTypeMSg = serviceTypeMSg;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getTableNo() {
		return tableNo;
	}

	public int getServerType() {
		return serverType;
	}

	public String getServiceTypeMSg() {
		return serviceTypeMSg;
	}
}
