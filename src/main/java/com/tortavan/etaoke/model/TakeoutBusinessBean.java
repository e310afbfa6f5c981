/*
 * Plain holder for a store's takeout settings. It groups money amounts, delivery time windows kept
 * as TakeoutDispatchInfo entries, a lead time, the delivery area and its int mode, payment and
 * logistics codes, flags for all-day delivery and invoicing, and a PlatformData list. Nothing is
 * validated or derived, and both lists are stored as given.
 */
package com.tortavan.etaoke.model;

import java.util.ArrayList;
import java.util.List;

public class TakeoutBusinessBean {
	private float originPrice;// 起送金额
	/**
	 * The minimum amount is a float but this fee is an int, so a fractional delivery fee cannot be
	 * held here.
	 */
	private int deliveryPrice; // 配送费
	private List<TakeoutDispatchInfo> dispatchList;// 配送时间
	private int dispatchPeriod; // 多长时间后开始配送
	private String dispatchArea;
	private int dispatchAreaMode;
	private int payment;
	private boolean isAllDayDispatched;
	private boolean isInvoice;
	/**
	 * Typed as ArrayList, unlike dispatchList's List, so setPlatformList only accepts ArrayList
	 * instances.
	 */
	private ArrayList<PlatformData> platformList;
	private int logistics;

	public int getLogistics() {
		return logistics;
	}

	public ArrayList<PlatformData> getPlatformList() {
		return platformList;
	}

	public boolean isAllDayDispatched() {
		return isAllDayDispatched;
	}

	public boolean isInvoice() {
		return isInvoice;
	}

	public float getOriginPrice() {
		return originPrice;
	}

	public int getDeliveryPrice() {
		return deliveryPrice;
	}

	public List<TakeoutDispatchInfo> getDispatchList() {
		return dispatchList;
	}

	public int getDispatchPeriod() {
		return dispatchPeriod;
	}

	public int getDispatchAreaMode() {
		return dispatchAreaMode;
	}

	public String getDispatchArea() {
		return dispatchArea;
	}

	public int getPayment() {
		return payment;
	}

	public void setPlatformList(ArrayList<PlatformData> platformList) {
		this.platformList = platformList;
	}

	public void setLogistics(int logistics) {
		this.logistics = logistics;
	}

	public void setOriginPrice(float originPrice) {
		this.originPrice = originPrice;
	}

	public void setDeliveryPrice(int deliveryPrice) {
		this.deliveryPrice = deliveryPrice;
	}

	public void setDispatchList(List<TakeoutDispatchInfo> dispatchList) {
		this.dispatchList = dispatchList;
	}

	public void setDispatchPeriod(int dispatchPeriod) {
		this.dispatchPeriod = dispatchPeriod;
	}

	public void setDispatchAreaMode(int dispatchAreaMode) {
		this.dispatchAreaMode = dispatchAreaMode;
	}

	public void setDispatchArea(String dispatchArea) {
		this.dispatchArea = dispatchArea;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public void setAllDayDispatched(boolean isAllDayDispatched) {
		this.isAllDayDispatched = isAllDayDispatched;
	}

	public void setInvoice(boolean isInvoice) {
		this.isInvoice = isInvoice;
	}
}
