/*
 * Holds a titled list of time entries and clones it element by element, so that the copy's list
 * and its items are separate objects. TimeItem wraps one time string and is cloned shallowly.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsigneeSendTimeInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 6743782763367307689L;
	private String time_title;
	private List<TimeItem> time_list;

	@Override
	public ConsigneeSendTimeInfo clone() {
		ConsigneeSendTimeInfo info = null;
		try {
			info = (ConsigneeSendTimeInfo) super.clone();
			List<TimeItem> times = null;
			if (info.getTime_list() != null) {
				times = new ArrayList<TimeItem>();
				for (TimeItem item : info.getTime_list()) {
					TimeItem temp = item.clone();
					times.add(temp);
				}
			}
			info.setTime_list(times);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getTime_title() {
		return time_title;
	}

	public void setTime_title(String time_title) {
		this.time_title = time_title;
	}

	public List<TimeItem> getTime_list() {
		return time_list;
	}

	public void setTime_list(List<TimeItem> time_list) {
		this.time_list = time_list;
	}

	@Override
	public String toString() {
		return "ConsigneeSendTimeInfo [time_title=" + time_title + ", time_list=" + time_list + "]";
	}

	public static class TimeItem implements Serializable, Cloneable {
		private String time;

		@Override
		public TimeItem clone() {
			TimeItem info = null;
			try {
				info = (TimeItem) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return info;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		@Override
		public String toString() {
			return "SendTime [time=" + time + "]";
		}

	}

}
