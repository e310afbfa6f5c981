/*
 * One row of the events cache table as a plain bean: a numeric id, stored content, a tzx string, a
 * creation time, a type code and an sid.
 */
package com.tortavan.etaoke.tzx.db;

/**
 * 缓存表 events 的一行
 */
public class CacheVO {

	private int id;
	private String content;
	private String tzx;
	/**
	 * create_time is a long, wide enough to hold a millisecond timestamp such as
	 * System.currentTimeMillis(), which would overflow an int.
	 */
	private long create_time;
	private int type;
	private int sid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTzx() {
		return tzx;
	}

	public void setTzx(String tzx) {
		this.tzx = tzx;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}
}
