/*
 * Carries one business entry's id, name, open flag, colours, icon URLs and order-list text between
 * Android components as a Parcelable. writeToParcel flattens the eight fields in a fixed order,
 * and CREATOR.createFromParcel reads them back in that same order through the setters, so the two
 * must change together. The static int constants are not read by any method here; BusinessInfo
 * declares the same values and adds 1006.
 */
package com.tortavan.etaoke.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessData implements Parcelable{
	
	private int businessID;
	private String businessName;
	private boolean isBusinessOpen;
	private String businessColor;
	private String businessSelectedColor;
	private String businessSmallIconURL;
	private String businessLargeIconURL;
	private String businessOrderList;
	
	public static final int RESTAURANT_INFO_ID = 2001;
	public static final int TAKEOUT_ID = 1001;
	public static final int SETS_ID = 1002;
	public static final int INSIDE_ID = 1003;
	public static final int PAY_ID = 1004;
	public static final int GROUP_BUY_ID = 1005;
	public static final int SETTINGS_ID = 9999;
	
	public int getBusinessID() {
		return businessID;
	}
	public String getBusinessName() {
		return businessName;
	}
	public boolean isBusinessOpen() {
		return isBusinessOpen;
	}
	public String getBusinessColor() {
		return businessColor;
	}
	public String getBusinessSelectedColor() {
		return businessSelectedColor;
	}
	public String getBusinessSmallIconURL() {
		return businessSmallIconURL;
	}
	public String getBusinessLargeIconURL() {
		return businessLargeIconURL;
	}
	public String getBusinessOrderList() {
		return businessOrderList;
	}
	public void setBusinessID(int businessID) {
		this.businessID = businessID;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public void setBusinessOpen(boolean isBusinessOpen) {
		this.isBusinessOpen = isBusinessOpen;
	}
	public void setBusinessColor(String businessColor) {
		this.businessColor = businessColor;
	}
	public void setBusinessSelectedColor(String businessSelectedColor) {
		this.businessSelectedColor = businessSelectedColor;
	}
	public void setBusinessSmallIconURL(String businessSmallIconURL) {
		this.businessSmallIconURL = businessSmallIconURL;
	}
	public void setBusinessLargeIconURL(String businessLargeIconURL) {
		this.businessLargeIconURL = businessLargeIconURL;
	}
	public void setBusinessOrderList(String businessOrderList) {
		this.businessOrderList = businessOrderList;
	}
	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor, so no special contents flag applies.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(businessID);
		dest.writeString(businessName);
		// The flag goes out as a single byte, 1 for open and 0 for closed; createFromParcel turns
		// any nonzero byte back into true.
		dest.writeByte((byte) (isBusinessOpen ? 1 : 0));
		dest.writeString(businessColor);
		dest.writeString(businessSelectedColor);
		dest.writeString(businessSmallIconURL);
		dest.writeString(businessLargeIconURL);
		dest.writeString(businessOrderList);
	}
	
	/**
	 * Rebuilds an instance from a parcel written by writeToParcel. Reading a field out of turn
	 * would shift every later value, for example reading a string where the open byte was written.
	 */
	public static final Parcelable.Creator<BusinessData> CREATOR = new Parcelable.Creator<BusinessData>(){

		@Override
		public BusinessData createFromParcel(Parcel source) {
			BusinessData data = new BusinessData();
			data.setBusinessID(source.readInt());
			data.setBusinessName(source.readString());
			data.setBusinessOpen(source.readByte() != 0);
			data.setBusinessColor(source.readString());
			data.setBusinessSelectedColor(source.readString());
			data.setBusinessSmallIconURL(source.readString());
			data.setBusinessLargeIconURL(source.readString());
			data.setBusinessOrderList(source.readString());
			return data;
		}

		@Override
		public BusinessData[] newArray(int size) {
			// Returns an array of nulls of the requested size, which the framework fills when
			// unparceling an array of these objects.
			return new BusinessData[size];
		}};
}
