/*
 * Parcelable carrier for registration form data, held as eight strings. writeToParcel writes the
 * strings in a fixed sequence. CREATOR.createFromParcel builds a fresh instance and fills it
 * through the setters, reading in that same sequence, so the two methods must always change
 * together.
 */
package com.tortavan.etaoke.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注册信息类
 * 
 */
public class RegisterInfo implements Parcelable {
	private String phone;
	private String verificationCode;
	private String password;
	private String supplierPic;
	private String name;
	private String supplierPhone;
	private String address;
	private String user;

	public String getPhone() {
		return phone;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public String getPassword() {
		return password;
	}

	public String getSupplierPic() {
		return supplierPic;
	}

	public String getName() {
		return name;
	}

	public String getSupplierPhone() {
		return supplierPhone;
	}

	public String getAddress() {
		return address;
	}

	public String getUser() {
		return user;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSupplierPic(String supplierPic) {
		this.supplierPic = supplierPic;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSupplierPhone(String supplierPhone) {
		this.supplierPhone = supplierPhone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public static final Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {

		@Override
		public RegisterInfo[] newArray(int size) {
			// Called by the framework when unparceling arrays, and returns an array of nulls of
			// the requested size.
			return new RegisterInfo[size];
		}

		@Override
		public RegisterInfo createFromParcel(Parcel source) {
			// Reads mirror writeToParcel, with user second right after phone, not in declaration
			// order. Swapping any two reads would quietly put values into the wrong fields without
			// any error.
			RegisterInfo registerInfo = new RegisterInfo();
			registerInfo.setPhone(source.readString());
			registerInfo.setUser(source.readString());
			registerInfo.setVerificationCode(source.readString());
			registerInfo.setPassword(source.readString());
			registerInfo.setSupplierPic(source.readString());
			registerInfo.setName(source.readString());
			registerInfo.setSupplierPhone(source.readString());
			registerInfo.setAddress(source.readString());
			return registerInfo;
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence defines the parcel layout that CREATOR reads back. writeString accepts
		// null, so unset fields come back as null.
		dest.writeString(phone);
		dest.writeString(user);
		dest.writeString(verificationCode);
		dest.writeString(password);
		dest.writeString(supplierPic);
		dest.writeString(name);
		dest.writeString(supplierPhone);
		dest.writeString(address);
	}
}
