/*
 * Holds a district id and name, exposed through getId and getName, and can be cloned and
 * serialized.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

public class ConsigneeDistrictInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 8090742515008383648L;
	private int district_id;
	private String district_name;

	@Override
	public ConsigneeDistrictInfo clone() {
		ConsigneeDistrictInfo info = null;
		try {
			info = (ConsigneeDistrictInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}

	public int getId() {
		return district_id;
	}

	public void setId(int id) {
		this.district_id = id;
	}

	public String getName() {
		return district_name;
	}

	public void setName(String name) {
		this.district_name = name;
	}

	@Override
	public String toString() {
		return "ConsigneeDistrictInfo [id=" + district_id + ", name=" + district_name + "]";
	}

}
