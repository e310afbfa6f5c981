/*
 * Holds one message with its number, title, time text, content and an is_read flag.
 */
package com.tortavan.etaoke.model;

/**
 * 消息（Gson）
 */
public class MessageBean {

	private int message_no;
	private String title;
	private String time;
	private String content;
	/**
	 * An int rather than a boolean, so it reads 0 when the key is absent, and any other value is
	 * stored as it is.
	 */
	private int is_read;

	public int getMessage_no() {
		return message_no;
	}

	public void setMessage_no(int message_no) {
		this.message_no = message_no;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
}
