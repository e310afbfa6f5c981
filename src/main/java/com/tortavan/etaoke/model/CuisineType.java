/*
 * Carries a cuisine id and name between components as a Parcelable, along with a checked flag for
 * selection.
 */
package com.tortavan.etaoke.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CuisineType implements Parcelable{
	
	private int cuisineID;
	private String cuisineName;
	
	/**
	 * Not written to the parcel, so an instance rebuilt by CREATOR always starts with isChecked
	 * false.
	 */
	private boolean isChecked;

	public int getCuisineID() {
		return cuisineID;
	}

	public String getCuisineName() {
		return cuisineName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setCuisineID(int cuisineID) {
		this.cuisineID = cuisineID;
	}

	public void setCuisineName(String cuisineName) {
		this.cuisineName = cuisineName;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cuisineID);
		dest.writeString(cuisineName);
	}

	public static final Parcelable.Creator<CuisineType> CREATOR = new Parcelable.Creator<CuisineType>() {
		@Override
		public CuisineType createFromParcel(Parcel source) {
			CuisineType cuisineType = new CuisineType();
			cuisineType.setCuisineID(source.readInt());
			cuisineType.setCuisineName(source.readString());
			return cuisineType;
		}

		@Override
		public CuisineType[] newArray(int size) {
			return new CuisineType[size];
		}
	};
}
