/*
 * Serializable holder for user profile values, with one private field and a getter and setter for
 * each; it checks and converts nothing.
 */
package cn.zenvavan.pos.sdk.util;

import java.io.Serializable;

public class User implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized forms readable after compatible edits. Changing it
	 * makes previously written objects fail to deserialize.
	 */
	private static final long serialVersionUID = 8681137324844705753L;
	/**
	 * String fields default to null, not empty strings, until set.
	 */
	private String userName;
	private String userPwd;
	private String userCardNumber;
	private String userEmail;
	private String userShop;
	private String userAddress;
	private String userShenfenzheng;
	private String userCardName;
	/**
	 * id defaults to 0 until setId is called.
	 */
	private int id;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public String getUserCardNumber() {
		return userCardNumber;
	}
	public void setUserCardNumber(String userCardNumber) {
		this.userCardNumber = userCardNumber;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getUserShop() {
		return userShop;
	}
	public void setUserShop(String userShop) {
		this.userShop = userShop;
	}
	public String getUserAddress() {
		return userAddress;
	}
	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}
	public String getUserShenfenzheng() {
		return userShenfenzheng;
	}
	public void setUserShenfenzheng(String userShenfenzheng) {
		this.userShenfenzheng = userShenfenzheng;
	}
	public String getUserCardName() {
		return userCardName;
	}
	public void setUserCardName(String userCardName) {
		this.userCardName = userCardName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
