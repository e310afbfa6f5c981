/*
 * Serializable holder for one province, made of its name, its code and the CityInfo entries under
 * it. Every accessor only reads or replaces a field, with no copying or checks.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;
import java.util.List;

/**
 * 省信息
 * 
 */
public class ProvinceInfo implements Serializable {
	private static final long serialVersionUID = 6778929940167649287L;

	private String provinceName;
	private String provinceCode;
	/**
	 * Null until setCityInfoList runs. The setter keeps the caller's own list, so later edits to
	 * that list show here, and serializing the province also serializes this list.
	 */
	private List<CityInfo> cityInfoList;

	public String getProvinceName() {
		return provinceName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public List<CityInfo> getCityInfoList() {
		return cityInfoList;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setCityInfoList(List<CityInfo> cityInfoList) {
		this.cityInfoList = cityInfoList;
	}
}
