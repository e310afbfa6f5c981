/*
 * Holds one finance-statistics order record and turns it into printable receipt lines. Fields are
 * filled through the setters. Before getPrintContent runs, the caller must also set the public
 * mFormatedTotal, because that string is printed for the amount and customer_total is not. The
 * class is Serializable, so a whole record can be passed on or stored as one object.
 */
package com.tortavan.etaoke.model;

import android.content.Context;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FinanceStatisticsOrder implements Serializable {
	/**
	 * Instances serialized under this id can only be read back while it stays the same; changing
	 * it makes those stored copies unreadable.
	 */
	private static final long serialVersionUID = -4089591641357137193L;
	private String partner_id;
	private String order_number; //订单号
	/**
	 * Used as an index into the tips_statistics_title string array when printing, so it must be
	 * between 0 and that array's length minus one.
	 */
	private int business_type;   //业务类型
	private String order_success_date; //完成时间
	private int payment_id;   //支付方式的id
	private String payment_name; //支付方式的名字
	private double customer_total; //实收金额
	private String coupon_no;  //外卖券编号
	private String payment_date; //支付时间
	private String trade_code; //支付流水号
	private String order_source; //订单来源
	
	/**
	 * Any getter or field that is null is printed as the text "null" by string concatenation, and
	 * that includes this field when it was never set.
	 */
	public String mFormatedTotal; //格式化的实收金额
	
	public String getPayment_date() {
		return payment_date;
	}
	public void setPayment_date(String payment_date) {
		this.payment_date = payment_date;
	}
	public String getTrade_code() {
		return trade_code;
	}
	public void setTrade_code(String trade_code) {
		this.trade_code = trade_code;
	}
	public String getPartner_id() {
		return partner_id;
	}
	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}
	/**
	 * 订单来源
	 */
	public String getOrder_source() {
		return order_source;
	}
	public void setOrder_source(String order_source) {
		this.order_source = order_source;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public int getBusiness_type() {
		return business_type;
	}
	public void setBusiness_type(int business_type) {
		this.business_type = business_type;
	}
	public String getOrder_success_date() {
		return order_success_date;
	}
	public void setOrder_success_date(String order_success_date) {
		this.order_success_date = order_success_date;
	}
	public int getPayment_id() {
		return payment_id;
	}
	public void setPayment_id(int payment_id) {
		this.payment_id = payment_id;
	}
	public String getPayment_name() {
		return payment_name;
	}
	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}
	public double getCustomer_total() {
		return customer_total;
	}
	public void setCustomer_total(double customer_total) {
		this.customer_total = customer_total;
	}
	public String getCoupon_no() {
		return coupon_no;
	}
	public void setCoupon_no(String coupon_no) {
		this.coupon_no = coupon_no;
	}
	
	/**
	 * 获取打印内容，printerType 为 1 时换行用 "\n"，否则用 "\r\n"
	 */
	public List<String> getPrintContent(int printerType, Context ctx){
		// The array is read again on every call, so the labels follow the current resources and
		// locale.
		String[] businessType = ctx.getResources().getStringArray(R.array.tips_statistics_title);
		List<String> msgList = new ArrayList<String>();
		// printerType 1 ends each line with "\n"; any other value, such as 0 or 2, ends it with
		// "\r\n". Each list element holds exactly one line.
		msgList.add("实收金额："+mFormatedTotal+"元"+(printerType == 1 ? "\n" : "\r\n"));
		// Example: if business_type is 2, the third entry of the array is printed; a value outside
		// the array throws ArrayIndexOutOfBoundsException.
		msgList.add("业务类型："+businessType[business_type]+(printerType == 1 ? "\n" : "\r\n"));
		msgList.add("订单号："+getOrder_number() + (printerType == 1 ? "\n" : "\r\n"));
		msgList.add("订单来源："+getOrder_source() + (printerType == 1 ? "\n" : "\r\n"));
		msgList.add("收款方式："+getPayment_name() + (printerType == 1 ? "\n" : "\r\n"));
		msgList.add("完成时间："+getOrder_success_date() + (printerType == 1 ? "\n" : "\r\n"));
		msgList.add("支付时间："+getPayment_date() + (printerType == 1 ? "\n" : "\r\n"));
		msgList.add("商户编号："+getPartner_id()+ (printerType == 1 ? "\n" : "\r\n"));
		// A trade code that is null, or that contains the substring "null" anywhere, prints only
		// the label, so the literal text "null" never reaches the receipt.
		if(getTrade_code() == null || getTrade_code().contains("null")){
			msgList.add("支付流水号："+ (printerType == 1 ? "\n" : "\r\n"));
		}else{
			msgList.add("支付流水号："+ getTrade_code() + (printerType == 1 ? "\n" : "\r\n"));
		}
		msgList.add("-----------------------------"+ (printerType == 1 ? "\n" : "\r\n"));
		// The print time is read at call time, so two calls made a second apart can print
		// different times.
		msgList.add(ctx.getString(R.string.print_time_for_p)+SystemUtils.getFormattedDateTime("yyyy-MM-dd HH:mm:ss") + (printerType == 1 ? "\n" : "\r\n"));
		
		// The last element holds no text, only two line endings, which leave blank lines after the
		// receipt.
		msgList.add(printerType == 1 ? "\n\n" : "\r\n\r\n");
		return msgList;
	}
}
