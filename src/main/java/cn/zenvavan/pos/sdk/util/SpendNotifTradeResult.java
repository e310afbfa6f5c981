/*
 * Extends HttpRequstResult with identifier and amount fields, each with a getter and setter that
 * do no checks or conversion.
 */
package cn.zenvavan.pos.sdk.util;

public class SpendNotifTradeResult extends HttpRequstResult{
	
	/**
	 * All fields start as empty strings, so a getter returns "" rather than null until a setter
	 * runs.
	 */
	private String merchant_id = "";
	private String terminal_id = "";
	private String order_id = "";
	
	/**
	 * Amounts, currencies and the rate are kept as strings. Nothing here parses them, so their
	 * format and scale are whatever the caller stores.
	 */
	private String transAmount = "";
	private String transAmount_currency = "";
	private String billAmount = "";
	private String billAmount_currency = "";
	private String billAmount_convertRate = "";
	
	
	public String getMerchant_id() {
		return merchant_id;
	}
	/**
	 * Each setter stores the value as given, so a null argument makes the matching getter return
	 * null afterwards.
	 */
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getTerminal_id() {
		return terminal_id;
	}
	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getTransAmount() {
		return transAmount;
	}
	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}
	public String getTransAmount_currency() {
		return transAmount_currency;
	}
	public void setTransAmount_currency(String transAmount_currency) {
		this.transAmount_currency = transAmount_currency;
	}
	public String getBillAmount() {
		return billAmount;
	}
	public void setBillAmount(String billAmount) {
		this.billAmount = billAmount;
	}
	public String getBillAmount_currency() {
		return billAmount_currency;
	}
	public void setBillAmount_currency(String billAmount_currency) {
		this.billAmount_currency = billAmount_currency;
	}
	public String getBillAmount_convertRate() {
		return billAmount_convertRate;
	}
	public void setBillAmount_convertRate(String billAmount_convertRate) {
		this.billAmount_convertRate = billAmount_convertRate;
	}
	
	
	
	
	
}
