/*
 * Holds one ordered dish. id, name, num, price and spec are public fields and also have accessors,
 * so direct writes and setters change the same values. remark and the Jardiniere list are
 * reachable only through their accessors.
 */
package com.tortavan.etaoke.model;

import java.util.List;

/**
 * 订单中的一道菜（不是菜品目录中的菜）
 */
public class Cuisine {

	public String id;
	public String name;
	public int num;
	public float price;
	public String spec;
	private String remark;
	private List<Jardiniere> jardiniereList;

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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Jardiniere> getJardiniereList() {
		return jardiniereList;
	}

	/**
	 * Stored by reference, not copied, and null until set.
	 */
	public void setJardiniereList(List<Jardiniere> jardiniereList) {
		this.jardiniereList = jardiniereList;
	}
}
