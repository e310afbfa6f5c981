/*
 * Serializable, cloneable holder of a customer's contact details, address and order preferences.
 * The snake_case field names are kept so they match the JSON keys Gson reads by default. Int
 * fields such as gender, payment_type and send_type read as 0 when absent.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

/**
 * 外卖顾客信息（Gson）
 */
public class ConsigneeUserInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String mobile;
	private int gender;
	private String address;
	private String city;
	private String district_name;
	private String invoice_name;
	private String remarks;
	private int payment_type;
	private int send_type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public String getInvoice_name() {
		return invoice_name;
	}

	public void setInvoice_name(String invoice_name) {
		this.invoice_name = invoice_name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(int payment_type) {
		this.payment_type = payment_type;
	}

	public int getSend_type() {
		return send_type;
	}

	public void setSend_type(int send_type) {
		this.send_type = send_type;
	}

	/**
	 * super.clone copies the fields one by one. Every field is a String or an int, and Strings are
	 * immutable, so the copy can be edited without affecting the original.
	 */
	@Override
	public ConsigneeUserInfo clone() {
		ConsigneeUserInfo info = null;
		try {
			info = (ConsigneeUserInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}
}
