/*
 * Holds one vegetable item's id, name, spec, count, unit price and subtotal, exposed as public
 * fields with matching getters and setters. The strings start as "" and the numbers as 0. The
 * subtotal is stored on its own and is never computed from count and price, so whoever changes
 * either one must also set jardiniereSumPrice.
 */
package com.tortavan.etaoke.model;

/**
 * 菜的实体类
 */
public class Jardiniere {

	/**
	 * 时蔬ID
	 */
	public String jardiniereID = "";
	/**
	 * 时蔬名
	 */
	public String jardiniereName = "";
	/**
	 * 时蔬规格
	 */
	public String jardiniereSpec = "";
	/**
	 * 时蔬件数
	 */
	public int jardiniereNum = 0;
	/**
	 * 时蔬价格
	 */
	public float jardinierePrice = 0;
	/**
	 * 时蔬小计价格
	 */
	public float jardiniereSumPrice = 0;
	
	public String getJardiniereID() {
		return jardiniereID;
	}


	public String getJardiniereName() {
		return jardiniereName;
	}

	
	public String getJardiniereSpec() {
		return jardiniereSpec;
	}

	
	public int getJardiniereNum() {
		return jardiniereNum;
	}

	
	public float getJardinierePrice() {
		return jardinierePrice;
	}

	
	public float getJardiniereSumPrice() {
		return jardiniereSumPrice;
	}

	
	public void setJardiniereID(String jardiniereID) {
		this.jardiniereID = jardiniereID;
	}

	
	public void setJardiniereName(String jardiniereName) {
		this.jardiniereName = jardiniereName;
	}

	
	public void setJardiniereSpec(String jardiniereSpec) {
		this.jardiniereSpec = jardiniereSpec;
	}

	
	public void setJardiniereNum(int jardiniereNum) {
		this.jardiniereNum = jardiniereNum;
	}

	
	public void setJardinierePrice(float jardinierePrice) {
		this.jardinierePrice = jardinierePrice;
	}

	
	public void setJardiniereSumPrice(float jardiniereSumPrice) {
		this.jardiniereSumPrice = jardiniereSumPrice;
	}

}
