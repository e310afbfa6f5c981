/*
 * Row model for one payment record: card number, amount, payer mobile and name, time, password and
 * bit are held as strings, the id as an int. Amount and time are stored exactly as given; no
 * parsing or formatting happens here.
 */
package cn.zenvavan.pos.sdk.util;

/**
 * 支付记录(pay_orders表)
 */
public class PayOrder {
	private int id;
	private String cardNumber;
	private String payAmount;
	private String payMobile;
	private String payUser;
	private String payTime;
	private String payPwd;
	private String bit;

	public void setId(int id) {
		this.id = id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayMobile() {
		return payMobile;
	}

	public void setPayMobile(String payMobile) {
		this.payMobile = payMobile;
	}

	public String getPayUser() {
		return payUser;
	}

	public void setPayUser(String payUser) {
		this.payUser = payUser;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPayPwd() {
		return payPwd;
	}

	public String getBit() {
		return bit;
	}

	public void setBit(String bit) {
		this.bit = bit;
	}
}
