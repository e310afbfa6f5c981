/*
 * Holds one banner image entry as filled from JSON: an image number, a path and a full path. It is
 * Serializable with a fixed serialVersionUID.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

/**
 * 微店横幅图片（Gson）
 */
public class WechatBannerInfo implements Serializable {

	/**
	 * Pinning the UID at 1L stops deserialization from failing just because the id the JVM would
	 * compute changes when members are edited.
	 */
	private static final long serialVersionUID = 1L;

	private int image_no;
	private String image_path;
	private String full_image_path;

	public int getImage_no() {
		return image_no;
	}

	public void setImage_no(int image_no) {
		this.image_no = image_no;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getFull_image_path() {
		return full_image_path;
	}

	public void setFull_image_path(String full_image_path) {
		this.full_image_path = full_image_path;
	}
}
