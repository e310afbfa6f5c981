package com.tortavan.etaoke.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class OrderFilterMenuItem {
	private String ordereStatus;
	private int orderStatusId;
	private int count;
	/**
	 * orderStatus must be non-null, or getFormatTitle throws on length().
	 */
	public OrderFilterMenuItem(String orderStatus, int orderStatusId, int count){
		this.ordereStatus = orderStatus;
		this.orderStatusId = orderStatusId;
		this.count = count;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @return the orderStatusId
	 */
	public int getOrderStatusId() {
		return orderStatusId;
	}
	/**
	 * @return the ordereStatus
	 */
	public String getOrdereStatus() {
		return ordereStatus;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * @param orderStatusId the orderStatusId to set
	 */
	public void setOrderStatusId(int orderStatusId) {
		this.orderStatusId = orderStatusId;
	}
	/**
	 * @param ordereStatus the ordereStatus to set
	 */
	public void setOrdereStatus(String ordereStatus) {
		this.ordereStatus = ordereStatus;
	}
	// 状态文字后面的 "(数量)" 部分着色
	public SpannableString getFormatTitle(){
		SpannableString spanString = new SpannableString(getDisplayOriginString());
		// An ARGB value with alpha 0xFF, so the colour is fully opaque.
		ForegroundColorSpan span = new ForegroundColorSpan(0xFF06A0EB);
		// Exclusive-exclusive means text inserted at either edge of the span is not coloured.
		spanString.setSpan(span, getOrdereStatus().length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	private CharSequence getDisplayOriginString() {
		return getOrdereStatus() + "(" +getCount() + ")";
	}
	
	
}
