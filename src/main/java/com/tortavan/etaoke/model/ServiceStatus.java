/*
 * Flat holder for a store's status values: int status and audit status for the store, the same
 * pair for takeout, and a takeout configuration flag. No constants or checks are defined here, so
 * the meaning of each int depends on whatever code fills the object.
 */
package com.tortavan.etaoke.model;

public class ServiceStatus {
	private int storeStatus;// 店铺状态
	private int storeAuditStatus;// 店铺审核状态
	private int takeoutStatus;// 外卖状态
	private int takeoutAuditStatus;// 外卖审核状态
	/**
	 * Defaults to false, so an object whose setter was never called reports takeout as not
	 * configured.
	 */
	private boolean takeoutSettingStatus;// 外卖配置状态

	public int getStoreStatus() {
		return storeStatus;
	}

	public int getStoreAuditStatus() {
		return storeAuditStatus;
	}

	public int getTakeoutStatus() {
		return takeoutStatus;
	}

	public int getTakeoutAuditStatus() {
		return takeoutAuditStatus;
	}

	public boolean isTakeoutSettingStatus() {
		return takeoutSettingStatus;
	}

	public void setStoreStatus(int storeStatus) {
		this.storeStatus = storeStatus;
	}

	public void setStoreAuditStatus(int storeAuditStatus) {
		this.storeAuditStatus = storeAuditStatus;
	}

	public void setTakeoutStatus(int takeoutStatus) {
		this.takeoutStatus = takeoutStatus;
	}

	public void setTakeoutAuditStatus(int takeoutAuditStatus) {
		this.takeoutAuditStatus = takeoutAuditStatus;
	}

	public void setTakeoutSettingStatus(boolean takeoutSettingStatus) {
		this.takeoutSettingStatus = takeoutSettingStatus;
	}

}
