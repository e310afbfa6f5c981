/*
 * Plain holder for an area's id, code and name as Strings; setters store values unchecked, and
 * unset fields read as null.
 */
package com.tortavan.etaoke.model;

/**
 * 地区（本地表 region）
 */
public class AreaBean {

	private String areaId;
	private String areaCode;
	private String areaName;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
