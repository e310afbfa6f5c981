/*
 * Serializable holder for the restaurant screen data: a profile-completeness flag, a hint text, a
 * micro-store flag and that store's URL. The two flags use opposite encodings. For
 * restaurant_info_status, 0 means yes; for small_store_status, 1 means yes. They must not be
 * tested the same way.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

/**
 * 我的餐厅界面二维码数据的javabean
 * 
 */

public class MyRestaurantBean implements Serializable {

	/**
	 * Must stay unchanged for earlier serialized copies to deserialize.
	 */
	private static final long serialVersionUID = -2832088888345970633L;

	private int restaurant_info_status; // 是否完善餐厅资料: 0:是, 1:否

	private String my_restaurant_hint; // 提示信息

	private int small_store_status; // 是否有微站码: 0:没有微站码, 1:有微站码

	private String microstore_url; // 微站地址

	public int getRestaurant_info_status() {
		return restaurant_info_status;
	}

	public void setRestaurant_info_status(int restaurant_info_status) {
		this.restaurant_info_status = restaurant_info_status;
	}

	public String getMy_restaurant_hint() {
		return my_restaurant_hint;
	}

	public void setMy_restaurant_hint(String my_restaurant_hint) {
		this.my_restaurant_hint = my_restaurant_hint;
	}

	public int getSmall_store_status() {
		return small_store_status;
	}

	public void setSmall_store_status(int small_store_status) {
		this.small_store_status = small_store_status;
	}

	public String getMicrostore_url() {
		return microstore_url;
	}

	public void setMicrostore_url(String microstore_url) {
		this.microstore_url = microstore_url;
	}
}
