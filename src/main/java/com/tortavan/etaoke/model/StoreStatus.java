/*
 * Parcelable snapshot of a store's profile and status, including its identity, name, logo, contact
 * data, a BusinessData list, open and audit state, and logistics and unread-message fields.
 * writeToParcel and the Parcel constructor, which CREATOR reaches, must step through the same
 * field sequence. Booleans travel as single bytes, and the list travels as a typed list rebuilt
 * with BusinessData.CREATOR. tzxSystem, isEdsOpen, edsOpenStatus and msgNoReadCount are outside
 * that sequence, so after a round trip they hold 0 or false.
 */
package com.tortavan.etaoke.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺状态信息类
 * 
 */
public class StoreStatus implements Parcelable {

	private String storeSupplierID; // 商户识别ID
	private String storeName; // 商户名称
	private List<BusinessData> dataList; // 商家资料列表
	private String storeURL;// 店铺logo
	/**
	 * Starts as an empty string, but setNickName or unparceling a null value can make it null.
	 */
	private String nickName = "";// 店铺昵称
	private String storePhone;// 店铺联系电话
	private String storeAddress;// 店铺地址
	private boolean isOldSupplier;// 是否为普通版升级店铺
	private boolean openStatus; // 营业状态
	private int auditStatus; // 审核状态
	private String auditInfo;// 审核信息
	private int tzxSystem; //泰之享 是否可用

	private boolean isEdsOpen; // 是否开通物流服务
	private int edsOpenStatus; // 物流服务开通状态
	private int msgNoReadCount; // 未读信息条数

	public String getStoreName() {
		return storeName;
	}

	public String getStoreSupplierID() {
		return storeSupplierID;
	}

	public String getStoreURL() {
		return storeURL;
	}

	public String getNickName() {
		return nickName;
	}

	public boolean isOldSupplier() {
		return isOldSupplier;
	}

	public boolean isOpenStatus() {
		return openStatus;
	}

	public int getAuditStatus() {
		return auditStatus;
	}

	public String getAuditInfo() {
		return auditInfo;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public List<BusinessData> getDataList() {
		return dataList;
	}

	public void setStoreSupplierID(String storeSupplierID) {
		this.storeSupplierID = storeSupplierID;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setDataList(List<BusinessData> dataList) {
		this.dataList = dataList;
	}

	public void setStoreURL(String storeURL) {
		this.storeURL = storeURL;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOldSupplier(boolean isOldSupplier) {
		this.isOldSupplier = isOldSupplier;
	}

	public void setOpenStatus(boolean openStatus) {
		this.openStatus = openStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public void setAuditInfo(String auditInfo) {
		this.auditInfo = auditInfo;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public int getTzxSystem() {
		return tzxSystem;
	}

	public void setTzxSystem(int tzxSystem) {
		this.tzxSystem = tzxSystem;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Lets instances be built empty and filled through the setters, alongside the Parcel
	 * constructor.
	 */
	public StoreStatus(){};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(storeSupplierID);
		dest.writeString(storeName);
		dest.writeString(storeURL);
		dest.writeString(storePhone);
		dest.writeString(storeAddress);
		dest.writeString(nickName);
		// Each boolean is written as byte 1 or 0, and the constructor turns any nonzero byte back
		// into true.
		dest.writeByte((byte) (isOldSupplier ? 1 : 0));
		dest.writeByte((byte) (openStatus ? 1 : 0));
		dest.writeInt(auditStatus);
		dest.writeString(auditInfo);
		// The list goes last and must be read last, and writeTypedList writes each BusinessData
		// through its own writeToParcel.
		dest.writeTypedList(dataList);
	}

	public static final Creator<StoreStatus> CREATOR = new Creator<StoreStatus>() {
		@Override
		public StoreStatus createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, so the read sequence lives in one place.
			return new StoreStatus(source);
		}

		@Override
		public StoreStatus[] newArray(int size) {
			return new StoreStatus[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes. A field added to one side but not the other
	 * shifts every later read.
	 */
	public StoreStatus(Parcel source) {
		storeSupplierID = source.readString();
		storeName = source.readString();
		storeURL = source.readString();
		storePhone = source.readString();
		storeAddress = source.readString();
		nickName = source.readString();
		isOldSupplier = source.readByte() == 0 ? false : true;
		openStatus = source.readByte() == 0 ? false : true;
		auditStatus = source.readInt();
		auditInfo = source.readString();
		// readTypedList fills an existing list rather than returning one, so a new empty ArrayList
		// is created first.
		this.dataList = new ArrayList<BusinessData>();
		source.readTypedList(dataList, BusinessData.CREATOR);
	}

	public boolean isEdsOpen() {
		return isEdsOpen;
	}

	public void setEdsOpen(boolean isEdsOpen) {
		this.isEdsOpen = isEdsOpen;
	}

	public int getEdsOpenStatus() {
		return edsOpenStatus;
	}

	public void setEdsOpenStatus(int edsOpenStatus) {
		this.edsOpenStatus = edsOpenStatus;
	}

	public int getMsgNoReadCount() {
		return msgNoReadCount;
	}

	public void setMsgNoReadCount(int msgNoReadCount) {
		this.msgNoReadCount = msgNoReadCount;
	}
}
