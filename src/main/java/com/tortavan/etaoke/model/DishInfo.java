/*
 * Serializable holder of one dish's data plus a number count. The fixed serialVersionUID lets
 * stored instances survive field additions, with new fields taking default values. All setters
 * store values unchecked, so valid ranges for price, packPrice, number or status are left to
 * callers.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

/**
 * 菜品目录中的菜（也用作购物车条目）
 */
public class DishInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int dishId;
	private String dishName;
	/**
	 * price and packPrice are kept as separate doubles, and this class never adds them together.
	 */
	private double price;
	private int categoryId;
	private String categoryName;
	private int categoryOrder;
	private String description;
	/**
	 * The boolean flags discount, recommend and vegetable read false until set. Their getters use
	 * the is prefix: isDiscount, isRecommend and isVegetable.
	 */
	private boolean discount;
	private int dishType;
	private String firstSpell;
	/**
	 * Kept as a String, not a number, so comparing hotDegree values compares text unless the
	 * caller parses them.
	 */
	private String hotDegree;
	/**
	 * An int count that reads 0 until set; nothing here keeps it non-negative.
	 */
	private int number;
	private double packPrice;
	private String pictureUrl;
	private boolean recommend;
	/**
	 * A plain int with no named values here; it reads 0 when unset.
	 */
	private int status;
	private boolean vegetable;

	public int getDishId() {
		return dishId;
	}

	public void setDishId(int dishId) {
		this.dishId = dishId;
	}

	public String getDishName() {
		return dishName;
	}

	public void setDishName(String dishName) {
		this.dishName = dishName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCategoryOrder() {
		return categoryOrder;
	}

	public void setCategoryOrder(int categoryOrder) {
		this.categoryOrder = categoryOrder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDiscount() {
		return discount;
	}

	public void setDiscount(boolean discount) {
		this.discount = discount;
	}

	public int getDishType() {
		return dishType;
	}

	public void setDishType(int dishType) {
		this.dishType = dishType;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}

	public String getHotDegree() {
		return hotDegree;
	}

	public void setHotDegree(String hotDegree) {
		this.hotDegree = hotDegree;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getPackPrice() {
		return packPrice;
	}

	public void setPackPrice(double packPrice) {
		this.packPrice = packPrice;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isVegetable() {
		return vegetable;
	}

	public void setVegetable(boolean vegetable) {
		this.vegetable = vegetable;
	}
}
