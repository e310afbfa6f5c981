/*
 * Describes an available app version: a numeric code, a display name, an update type, the change
 * log text and a download location. versionCode is the int that can be compared with
 * SystemUtils.getVersionCode, which returns the installed code, or 0 when the package lookup
 * fails.
 */
package com.tortavan.etaoke.model;

/**
 * 新版本信息
 */
public class UpdateVersionInfo {

	private int versionCode;
	private String versionName;
	/**
	 * updateType is free text; no values are defined or checked here.
	 */
	private String updateType;
	private String updateLog;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
