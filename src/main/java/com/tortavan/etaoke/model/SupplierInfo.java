/*
 * Holds one merchant's details as a plain mutable bean: private fields read and written through
 * accessors, with no logic, no validation and no constructor beyond the implicit one. Values stay
 * exactly as set, so callers own any parsing or range checks. Fields that were never set keep
 * Java's defaults of 0, 0.0f, false or null.
 */
package com.tortavan.etaoke.model;

/**
 * 商家详情
 */
public class SupplierInfo {

	/**
	 * Held as an int, so it reads 0 until setSupplierId is called.
	 */
	private int supplierId;
	private String supplierName;
	/**
	 * Stored as a plain int code; nothing here maps its values, so every caller must agree on what
	 * each one means.
	 */
	private int sex;
	private String tel;
	private String address;
	private String province;
	private String city;
	private String county;
	/**
	 * Longitude and latitude are kept as strings rather than numbers. Any parsing into a
	 * coordinate happens outside this class, and a malformed value is stored unchanged.
	 */
	private String lon;
	private String lat;
	private int cuisineId;
	private String cuisineName;
	/**
	 * Kept separate from tel. Each has its own accessors, and neither one falls back to the other
	 * when it is null.
	 */
	private String supplierTel;
	/**
	 * An int flag rather than a boolean; the class neither restricts nor interprets the value it
	 * is given.
	 */
	private int isOpen;
	private String desc;
	private String serviceTime;
	private String logo;
	/**
	 * Prices and fees from here down are floats and carry binary rounding. A value such as 0.1f is
	 * not exact, and adding several fees can drift by a fraction of a cent unless callers round
	 * the result.
	 */
	private float averagePrice;
	private String parkingInfo;
	private String channel;
	private float minDeliveryPrice;
	private float deliveryDistance;
	private float freeDeliveryPrice;
	private float packagingFee;
	private float serviceFee;
	private float teaFee;
	/**
	 * The ladder packing fee amount and its on/off flag below are two independent fields; setting
	 * one never changes the other.
	 */
	private float ladderPackingFee;
	/**
	 * Because the field name already starts with "is", the boolean accessors become
	 * isIsLadderPackingFee and setIsLadderPackingFee. Any code that finds properties by accessor
	 * name has to use those names.
	 */
	private boolean isLadderPackingFee;
	private String packingExplain;
	private String busInfo;

	public int getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public int getCuisineId() {
		return cuisineId;
	}

	public void setCuisineId(int cuisineId) {
		this.cuisineId = cuisineId;
	}

	public String getCuisineName() {
		return cuisineName;
	}

	public void setCuisineName(String cuisineName) {
		this.cuisineName = cuisineName;
	}

	public String getSupplierTel() {
		return supplierTel;
	}

	public void setSupplierTel(String supplierTel) {
		this.supplierTel = supplierTel;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public float getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(float averagePrice) {
		this.averagePrice = averagePrice;
	}

	public String getParkingInfo() {
		return parkingInfo;
	}

	public void setParkingInfo(String parkingInfo) {
		this.parkingInfo = parkingInfo;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public float getMinDeliveryPrice() {
		return minDeliveryPrice;
	}

	public void setMinDeliveryPrice(float minDeliveryPrice) {
		this.minDeliveryPrice = minDeliveryPrice;
	}

	public float getDeliveryDistance() {
		return deliveryDistance;
	}

	public void setDeliveryDistance(float deliveryDistance) {
		this.deliveryDistance = deliveryDistance;
	}

	public float getFreeDeliveryPrice() {
		return freeDeliveryPrice;
	}

	public void setFreeDeliveryPrice(float freeDeliveryPrice) {
		this.freeDeliveryPrice = freeDeliveryPrice;
	}

	public float getPackagingFee() {
		return packagingFee;
	}

	public void setPackagingFee(float packagingFee) {
		this.packagingFee = packagingFee;
	}

	public float getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(float serviceFee) {
		this.serviceFee = serviceFee;
	}

	public float getTeaFee() {
		return teaFee;
	}

	public void setTeaFee(float teaFee) {
		this.teaFee = teaFee;
	}

	public float getLadderPackingFee() {
		return ladderPackingFee;
	}

	public void setLadderPackingFee(float ladderPackingFee) {
		this.ladderPackingFee = ladderPackingFee;
	}

	public boolean isIsLadderPackingFee() {
		return isLadderPackingFee;
	}

	public void setIsLadderPackingFee(boolean isLadderPackingFee) {
		this.isLadderPackingFee = isLadderPackingFee;
	}

	public String getPackingExplain() {
		return packingExplain;
	}

	public void setPackingExplain(String packingExplain) {
		this.packingExplain = packingExplain;
	}

	public String getBusInfo() {
		return busInfo;
	}

	public void setBusInfo(String busInfo) {
		this.busInfo = busInfo;
	}
}
