/*
 * Serializable holder for the count and prices computed at order confirmation. total_price is
 * stored directly and is not derived from dish_price, packing_price and send_price. The code that
 * fills it must keep the four values consistent.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

/**
 * 确认订单的时候，计算的数量及价格的javabean
 * 
 */
public class OrderConfirmPriceInfo implements Serializable {

	/**
	 * Keep this id stable so earlier serialized copies stay readable.
	 */
	private static final long serialVersionUID = 5698866045643554272L;

	private int number; // 数量
	private double packing_price; // 打包费
	private double send_price; // 配送费
	private double total_price; // 总价
	private double dish_price; // 菜的总价

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getPacking_price() {
		return packing_price;
	}

	public void setPacking_price(double packing_price) {
		this.packing_price = packing_price;
	}

	public double getSend_price() {
		return send_price;
	}

	public void setSend_price(double send_price) {
		this.send_price = send_price;
	}

	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	/**
	 * 菜的总价
	 */
	public double getDish_price() {
		return dish_price;
	}

	public void setDish_price(double dish_price) {
		this.dish_price = dish_price;
	}
}
