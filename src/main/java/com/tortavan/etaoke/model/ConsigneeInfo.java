/*
 * Groups a consignee's user address with lists of districts and send-time options, and offers a
 * clone that copies each list element so a copy can be edited without touching the original.
 * ConsigneeDistrictInfo.clone and ConsigneeSendTimeInfo.clone supply the per-element copies, and
 * the latter copies its own time list in turn.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsigneeInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = -2050614859968856657L;
	private ConsigneeUserInfo user_address;
	private List<ConsigneeDistrictInfo> district_list;
	private List<ConsigneeSendTimeInfo> send_time_list;

	@Override
	public ConsigneeInfo clone() {
		ConsigneeInfo info = null;
		try {
			info = (ConsigneeInfo) super.clone();
			// A null user_address stays null in the copy, like the lists.
			if (info.getUser_address() != null) {
				info.setUser_address(info.getUser_address().clone());
			}
			List<ConsigneeDistrictInfo> districts = null;
			if (info.getDistrict_list() != null) {
				districts = new ArrayList<ConsigneeDistrictInfo>();
				// Each element must be non-null, since item.clone() is called on it directly.
				for (ConsigneeDistrictInfo item : info.getDistrict_list()) {
					ConsigneeDistrictInfo temp = item.clone();
					districts.add(temp);
				}
			}
			info.setDistrict_list(districts);

			List<ConsigneeSendTimeInfo> times = null;
			if (info.getSend_time_list() != null) {
				times = new ArrayList<ConsigneeSendTimeInfo>();
				for (ConsigneeSendTimeInfo item : info.getSend_time_list()) {
					ConsigneeSendTimeInfo temp = item.clone();
					times.add(temp);
				}
			}
			info.setSend_time_list(times);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}

	public ConsigneeUserInfo getUser_address() {
		return user_address;
	}

	public void setUser_address(ConsigneeUserInfo user_address) {
		this.user_address = user_address;
	}

	public List<ConsigneeDistrictInfo> getDistrict_list() {
		return district_list;
	}

	public void setDistrict_list(List<ConsigneeDistrictInfo> district_list) {
		this.district_list = district_list;
	}

	public List<ConsigneeSendTimeInfo> getSend_time_list() {
		return send_time_list;
	}

	public void setSend_time_list(List<ConsigneeSendTimeInfo> send_time_list) {
		this.send_time_list = send_time_list;
	}

	@Override
	public String toString() {
		return "ConsigneeInfo [user_address=" + user_address + ", district_list=" + district_list + ", send_time_list=" + send_time_list + "]";
	}

}
