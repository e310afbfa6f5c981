/*
 * Holds one listed app's id, OS, name, icon, description and download URL, all as Strings. Setters
 * store them without checks, so appDownUrl and appIcon may be empty or null.
 */
package com.tortavan.etaoke.model;

/**
 * 推荐应用
 */
public class MoreAppBean {

	private String appId;
	private String appOs;
	private String appName;
	private String appIcon;
	private String appDescription;
	private String appDownUrl;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppOs() {
		return appOs;
	}

	public void setAppOs(String appOs) {
		this.appOs = appOs;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public String getAppDownUrl() {
		// Returned exactly as set; no URL parsing or validation happens here.
		return appDownUrl;
	}

	public void setAppDownUrl(String appDownUrl) {
		this.appDownUrl = appDownUrl;
	}
}
