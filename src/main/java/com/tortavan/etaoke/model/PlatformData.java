/*
 * Carries a platform name and its open flag as a Parcelable, so it can be put into a Parcel and
 * rebuilt through CREATOR.
 */
package com.tortavan.etaoke.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlatformData implements Parcelable {

	private String platformName;
	private boolean isOpened;

	/**
	 * 平台的名字
	 */
	public String getPlatformName() {
		return platformName;
	}

	/**
	 * 平台是否打开 ，true 为打开， false为关闭
	 */
	public boolean isOpened() {
		return isOpened;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(platformName);
		// The boolean is written as one byte, 1 or 0. createFromParcel reads the string first and
		// then the byte, and treats any nonzero byte as true. The two methods must keep the same
		// order.
		dest.writeByte((byte)(isOpened ? 1 : 0));
	}

	public static final Parcelable.Creator<PlatformData> CREATOR = new Parcelable.Creator<PlatformData>() {
		@Override
		public PlatformData createFromParcel(Parcel source) {
			PlatformData data = new PlatformData();
			data.setPlatformName(source.readString());
			data.setOpened(source.readByte() != 0);
			return data;
		}

		@Override
		public PlatformData[] newArray(int size) {
			return new PlatformData[size];
		}
	};

}
