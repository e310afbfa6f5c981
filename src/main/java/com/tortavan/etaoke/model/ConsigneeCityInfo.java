/*
 * Holds a city name, one separate supplier_district entry and a district list; nothing here ties
 * the single entry to the list.
 */
package com.tortavan.etaoke.model;

import java.util.List;

/**
 * 商家所在城市和可配送的区（Gson）
 */
public class ConsigneeCityInfo {

	private String city_name;
	private ConsigneeDistrictInfo supplier_district;
	private List<ConsigneeDistrictInfo> district_list;

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public ConsigneeDistrictInfo getSupplier_district() {
		return supplier_district;
	}

	public void setSupplier_district(ConsigneeDistrictInfo supplier_district) {
		this.supplier_district = supplier_district;
	}

	public List<ConsigneeDistrictInfo> getDistrict_list() {
		return district_list;
	}

	public void setDistrict_list(List<ConsigneeDistrictInfo> district_list) {
		// The list is stored by reference, so later changes to the caller's list show up here.
		this.district_list = district_list;
	}
}
