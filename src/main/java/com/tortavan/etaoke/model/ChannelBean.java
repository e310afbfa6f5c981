/*
 * Pairs an int channel status with a display text in a mutable bean that is neither Serializable
 * nor Parcelable.
 */
package com.tortavan.etaoke.model;

public class ChannelBean {

	private int channelStatu;

	private String channelTxt;

	public int getChannelStatu() {
		return channelStatu;
	}

	public void setChannelStatu(int channelStatu) {
		this.channelStatu = channelStatu;
	}

	public String getChannelTxt() {
		return channelTxt;
	}

	public void setChannelTxt(String channelTxt) {
		this.channelTxt = channelTxt;
	}

}
