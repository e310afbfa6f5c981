/*
 * Serializable holder of a city name and code; the fixed serialVersionUID keeps stored instances
 * readable while the fields stay compatible.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

/**
 * 市信息
 */
public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cityName;
	private String cityCode;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
