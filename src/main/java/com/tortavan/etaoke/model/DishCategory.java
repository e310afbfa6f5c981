/*
 * Holds a dish category's id, name, status, dish total and type as a plain bean.
 */
package com.tortavan.etaoke.model;

public class DishCategory {
	
	private int     categoryId;
	private String  categoryName;
	private int     dishStatu;
	private int     dishTotal;
	/**
	 * Starts at -1, so an unset type differs from a type set to 0.
	 */
	private int     dishType = -1;
	
	public int getCategoryId() {
		return categoryId;
	}
	public String getCategoryName() {
		// Returns an empty string when the name is null, so this getter never returns null.
		return categoryName == null?"":categoryName;
	}
	public int getDishStatu() {
		return dishStatu;
	}
	public int getDishTotal() {
		return dishTotal;
	}
	
	public int getDishType() {
		return dishType;
	}
	public void setDishType(int dishType) {
		this.dishType = dishType;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setDishStatu(int dishStatu) {
		this.dishStatu = dishStatu;
	}
	public void setDishTotal(int dishTotal) {
		this.dishTotal = dishTotal;
	}
	
}
