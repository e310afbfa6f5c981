/*
 * Serializable bean holding a year, month and day plus the int array days, offer and the String
 * array nongli, with getters and setters and no other logic.
 */
package com.tortavan.etaoke.utils.date;

import java.io.Serializable;

/**
 * 日历中的日期/月份
 */
public class DateVO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int year;
	private int month;
	private int day;
	private int[] days;
	private int offer;
	private String[] nongli;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int[] getDays() {
		return days;
	}

	/**
	 * The array is stored by reference, so setDays and getDays share one array with the caller.
	 */
	public void setDays(int[] days) {
		this.days = days;
	}

	public int getOffer() {
		return offer;
	}

	public void setOffer(int offer) {
		this.offer = offer;
	}

	public String[] getNongli() {
		return nongli;
	}

	public void setNongli(String[] nongli) {
		this.nongli = nongli;
	}
}
