/*
 * Plain holder for response fields, with a getter and a setter per field. QueryCardResult and
 * SpendNotifTradeResult extend it.
 */
package cn.zenvavan.pos.sdk.util;

public class HttpRequstResult {
	/**
	 * Every field starts as an empty string, so getters return "" rather than null until set. The
	 * fields are package-private, so classes in this package can read them directly.
	 */
	String submitTime = "";
	String settleDate = "";
	String accountNumber1 = "";
	String responseCode = "";
	String errorMsg = "";
	String transSerialNumber = "";
	String mac = "";

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getSettleDate() {
		return settleDate;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

	public String getAccountNumber1() {
		return accountNumber1;
	}

	public void setAccountNumber1(String accountNumber1) {
		this.accountNumber1 = accountNumber1;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getTransSerialNumber() {
		return transSerialNumber;
	}

	public void setTransSerialNumber(String transSerialNumber) {
		this.transSerialNumber = transSerialNumber;
	}
	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
