/*
 * Holds one parsed TLV entry: tag and value as raw bytes, the length as a string. Nothing here
 * checks that the size of value agrees with len.
 */
package cn.zenvavan.pos.sdk.util;

/**
 * 一个TLV项：标签(2字节)、长度、值
 */
public class TlvTag {
	private byte[] tag;
	private String len;
	private byte[] value;

	public byte[] getTag() {
		return tag;
	}

	public void setTag(byte[] tag) {
		this.tag = tag;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
