/*
 * Holds a restaurant's profile: name, address, phones, province and city codes, a coordination
 * string, chosen cuisine types, dispatch entries, three image paths and a check result. Setters
 * store values unchecked and lists by reference, so a caller that keeps editing a list it passed
 * in changes this bean too.
 */
package com.tortavan.etaoke.model;

import java.util.List;

/**
 * 餐厅资料
 */
public class RestaurantInfoBean {

	private String supplierName;
	private String address;
	private String phone;
	private String mobile;
	private String provinceCode;
	private String cityCode;
	/**
	 * A single String; nothing here splits or parses it.
	 */
	private String coordination;
	/**
	 * The accessor names follow this spelling exactly, so renaming the field means renaming both
	 * accessors as well.
	 */
	private List<CuisineType> choosedCusinesList;
	private List<TakeoutDispatchInfo> dispatchList;
	/**
	 * The three path fields are stored as given; no file or URL check happens here.
	 */
	private String supplierPath;
	private String licensePath;
	private String healthLicensePath;
	/**
	 * checkCode and checkInfo are set independently: the int code reads 0 until set, and its text
	 * is kept separately.
	 */
	private int checkCode;
	private String checkInfo;

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCoordination() {
		return coordination;
	}

	public void setCoordination(String coordination) {
		this.coordination = coordination;
	}

	public List<CuisineType> getChoosedCusinesList() {
		return choosedCusinesList;
	}

	public void setChoosedCusinesList(List<CuisineType> choosedCusinesList) {
		this.choosedCusinesList = choosedCusinesList;
	}

	public List<TakeoutDispatchInfo> getDispatchList() {
		return dispatchList;
	}

	public void setDispatchList(List<TakeoutDispatchInfo> dispatchList) {
		this.dispatchList = dispatchList;
	}

	public String getSupplierPath() {
		return supplierPath;
	}

	public void setSupplierPath(String supplierPath) {
		this.supplierPath = supplierPath;
	}

	public String getLicensePath() {
		return licensePath;
	}

	public void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}

	public String getHealthLicensePath() {
		return healthLicensePath;
	}

	public void setHealthLicensePath(String healthLicensePath) {
		this.healthLicensePath = healthLicensePath;
	}

	public int getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(int checkCode) {
		this.checkCode = checkCode;
	}

	public String getCheckInfo() {
		return checkInfo;
	}

	public void setCheckInfo(String checkInfo) {
		this.checkInfo = checkInfo;
	}
}
