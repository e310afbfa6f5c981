/*
 * Serializable holder of string fields, an int code with a message, and lists of BusinessInfo and
 * WechatBannerInfo. Values are stored and returned through plain getters and setters with no
 * validation, and the list setters keep the caller's list reference rather than copying it.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;
import java.util.List;

public class WechatInfo implements Serializable
{
	private String wai_mai_domain;

	private String wechat_shops_domain;

	private String wechat_shops_title;

	private String wechat_shops_describe;

	/**
	 * Stored as one String, unlike the list fields below; any parsing of it is left to callers.
	 */
	private String apply_business_show_list;

	/**
	 * Serializing this object also serializes each list element, so BusinessInfo must be
	 * Serializable or writing fails with NotSerializableException.
	 */
	private List<BusinessInfo> business_show_status_list;

	/**
	 * The same rule applies here: WechatBannerInfo must be Serializable for this object to
	 * serialize.
	 */
	private List<WechatBannerInfo> wechat_shops_banners;

	/**
	 * Defaults to 0 when never set, so a stored 0 can't be told apart from an unset code.
	 */
	private int wechat_shops_open_status_code;

	private String wechat_shops_open_status_msg;

	public int getWechat_shops_open_status_code() {
		return wechat_shops_open_status_code;
	}

	public void setWechat_shops_open_status_code(int wechat_shops_open_status_code) {
		this.wechat_shops_open_status_code = wechat_shops_open_status_code;
	}

	public String getWechat_shops_open_status_msg() {
		return wechat_shops_open_status_msg;
	}

	public void setWechat_shops_open_status_msg(String wechat_shops_open_status_msg) {
		this.wechat_shops_open_status_msg = wechat_shops_open_status_msg;
	}

	public String getWai_mai_domain() {
		return wai_mai_domain;
	}

	public void setWai_mai_domain(String wai_mai_domain) {
		this.wai_mai_domain = wai_mai_domain;
	}

	public String getWechat_shops_domain() {
		return wechat_shops_domain;
	}

	public void setWechat_shops_domain(String wechat_shops_domain) {
		this.wechat_shops_domain = wechat_shops_domain;
	}

	public String getWechat_shops_title() {
		return wechat_shops_title;
	}

	public void setWechat_shops_title(String wechat_shops_title) {
		this.wechat_shops_title = wechat_shops_title;
	}

	public String getWechat_shops_describe() {
		return wechat_shops_describe;
	}

	public void setWechat_shops_describe(String wechat_shops_describe) {
		this.wechat_shops_describe = wechat_shops_describe;
	}

	public List<BusinessInfo> getBusiness_show_status_list() {
		return business_show_status_list;
	}

	public void setBusiness_show_status_list(List<BusinessInfo> business_show_status_list) {
		this.business_show_status_list = business_show_status_list;
	}

	public List<WechatBannerInfo> getWechat_shops_banners() {
		return wechat_shops_banners;
	}

	public void setWechat_shops_banners(List<WechatBannerInfo> wechat_shops_banners) {
		this.wechat_shops_banners = wechat_shops_banners;
	}

	public String getApply_business_show_list() {
		return apply_business_show_list;
	}

	public void setApply_business_show_list(String apply_business_show_list) {
		this.apply_business_show_list = apply_business_show_list;
	}

}
