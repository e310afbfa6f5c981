package com.tortavan.etaoke.model;

import android.text.TextUtils;

import com.tortavan.etaoke.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

/**
 * name, phone, num, tableNo and remark start as empty strings. Every other reference field starts
 * as null, and numbers and flags start at 0 or false. Setters never touch one another.
 */
public class InsideOrder {

	private String name = "";
	private String phone = "";
	private String num = "";
	private String tableNo = "";
	private String orderNo;
	private int cuisinesNum;
	private float cuisinesPrice;
	private String remark = "";
	private String orderPlatformUrl; // 订单来源链接
	private boolean isRead; // 是否已读
	private String orderPlatformSource; // 订单来源
	private String order_status; // 订单状态
	private int order_status_id; // 订单状态id
	private List<CRMCoupon> coupon_list; // 优惠券列表对象
	private int is_coupon; // 返券字段
	private boolean is_paid; //是否已支付
	
	//可选项
	private int customerCount; //顾客人数
	private String waitstaffNumber;  //服务员工号
	 
	
	// 服务员数据
	private List<WaitStaffBean> waitStaffList; // 服务员职称, 用户名, 工号
	
	/**
	 * An optional field that stays 0 when never set, so 0 cannot be told apart from unset.
	 */
	public int getCustomerCount() {
		return customerCount;
	}

	public void setCustomerCount(int customerCount) {
		this.customerCount = customerCount;
	}

	public String getWaitstaffNumber() {
		return waitstaffNumber;
	}

	public void setWaitstaffNumber(String waitstaffNumber) {
		this.waitstaffNumber = waitstaffNumber;
	}

	public List<WaitStaffBean> getWaitStaffList() {
		return waitStaffList;
	}

	public void setWaitStaffList(List<WaitStaffBean> waitStaffList) {
		this.waitStaffList = waitStaffList;
	}

	public int getStateCode() {
		return stateCode;
	}

	/**
	 * @param stateCode
	 *            要设置的 stateCode
	 */
	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	private int stateCode;

	/**
	 * @return remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            要设置的 remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return orderTime
	 */
	public String getOrderTime() {
		return orderTime;
	}

	/**
	 * @param orderTime
	 *            要设置的 orderTime
	 */
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * @return orderPlatform
	 */
	public String getOrderPlatform() {
		return orderPlatform;
	}

	/**
	 * @param orderPlatform
	 *            要设置的 orderPlatform
	 */
	public void setOrderPlatform(String orderPlatform) {
		this.orderPlatform = orderPlatform;
	}

	/**
	 * @return cuisineList
	 */
	public List<Cuisine> getCuisineList() {
		// Returns the stored list itself, not a copy. Changes made by the caller change this
		// order.
		return cuisineList;
	}

	/**
	 * @param cuisineList
	 *            要设置的 cuisineList
	 */
	public void setCuisineList(List<Cuisine> cuisineList) {
		this.cuisineList = cuisineList;
	}

	/**
	 * @return preferWay
	 */
	public String getPreferWay() {
		return preferWay;
	}

	/**
	 * @param preferWay
	 *            要设置的 preferWay
	 */
	public void setPreferWay(String preferWay) {
		this.preferWay = preferWay;
	}

	/**
	 * @return preferPrice
	 */
	public float getPreferPrice() {
		return preferPrice;
	}

	/**
	 * @param preferPrice
	 *            要设置的 preferPrice
	 */
	public void setPreferPrice(float preferPrice) {
		this.preferPrice = preferPrice;
	}

	/**
	 * @return price
	 */
	public float getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            要设置的 price
	 */
	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * @return sex
	 */
	public int getSex() {
		return sex;
	}

	/**
	 * @param sex
	 *            要设置的 sex
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	private String orderTime;

	private String orderPlatform;

	/**
	 * @return the cuisinesNum
	 */
	public int getCuisinesNum() {
		return cuisinesNum;
	}

	/**
	 * @param cuisinesNum
	 *            the cuisinesNum to set
	 */
	public void setCuisinesNum(int cuisinesNum) {
		this.cuisinesNum = cuisinesNum;
	}

	private List<Cuisine> cuisineList;

	private String preferWay;

	private float preferPrice;

	private float price;

	private int sex;

	/**
	 * @return the cuisinesPrice
	 */
	public float getCuisinesPrice() {
		// cuisinesNum and cuisinesPrice are stored values. Nothing here recomputes them from
		// cuisineList.
		return cuisinesPrice;
	}

	/**
	 * @param cuisinesPrice
	 *            the cuisinesPrice to set
	 */
	public void setCuisinesPrice(float cuisinesPrice) {
		this.cuisinesPrice = cuisinesPrice;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the num
	 */
	public String getNum() {
		return num;
	}

	/**
	 * @param num
	 *            the num to set
	 */
	public void setNum(String num) {
		this.num = num;
	}

	/**
	 * @return the tableNo
	 */
	public String getTableNo() {
		return tableNo;
	}

	/**
	 * @param tableNo
	 *            the tableNo to set
	 */
	public void setTableNo(String tableNo) {
		this.tableNo = tableNo;
	}

	/**
	 * @return the orderNo
	 */
	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * @param orderNo
	 *            the orderNo to set
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	private static final long serialVersionUID = -6444588076018293706L;

	/**
	 * @return the orderPlatformUrl
	 */
	public String getOrderPlatformUrl() {
		return orderPlatformUrl;
	}

	/**
	 * @param orderPlatformUrl
	 *            the orderPlatformUrl to set
	 */
	public void setOrderPlatformUrl(String orderPlatformUrl) {
		this.orderPlatformUrl = orderPlatformUrl;
	}

	/**
	 * @return the isRead
	 */
	public boolean isRead() {
		return isRead;
	}

	/**
	 * @param isRead
	 *            the isRead to set
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * 订单来源
	 */
	public String getOrderPlatformSource() {
		return orderPlatformSource;
	}

	public void setOrderPlatformSource(String orderPlatformSource) {
		this.orderPlatformSource = orderPlatformSource;
	}

	/**
	 * 订单状态
	 */
	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	
	/**
	 * 订单状态id
	 */
	public int getOrder_status_id() {
		return order_status_id;
	}

	public void setOrder_status_id(int order_status_id) {
		this.order_status_id = order_status_id;
	}

	/**
	 * 获取优惠券列表对象
	 *
	 * @return the coupon_list
	 */
	public List<CRMCoupon> getCoupon_list() {
		return coupon_list;
	}

	/**
	 * 设置优惠券列表对象
	 * @param coupon_list
	 */
	public void setCoupon_list(List<CRMCoupon> coupon_list) {
		this.coupon_list = coupon_list;
	}

	/**
	 * 获取返券字段
	 *
	 * @return the is_coupon
	 */
	public int getIs_coupon() {
		return is_coupon;
	}

	/**
	 * 设置返券字段
	 * @param is_coupon
	 */
	public void setIs_coupon(int is_coupon) {
		this.is_coupon = is_coupon;
	}
	
	/**
	 * 计算现金券(类型1)和积分券(类型4)的金额总和
	 */
	public double calculateAllCouponMoney(){
		double money = 0.0;
		if(coupon_list != null){
			for (CRMCoupon iterable_element : coupon_list) {
				if(iterable_element.getCoupon_type() == 1 || iterable_element.getCoupon_type() == 4){
					double amount = 0;
					// An amount that is null or not numeric adds 0 instead of aborting the sum.
					// The error is only logged.
					try{
						amount = Double.parseDouble(iterable_element.getAmount());
					}catch(Exception e){
						LogUtils.e("", e.getCause());
					}
					// These are plain double additions, so "0.1" plus "0.2" gives
					// 0.30000000000000004. Round when displaying.
					money = money + amount;
				}
			}
		}
		
		return money;
	}
	
	/**
	 * 计算现金券(类型1)的总金额, 不计算其他券
	 */
	public double calculateCashCouponMoney(){
		double money = 0.0;
		if(coupon_list != null){
			for (CRMCoupon iterable_element : coupon_list) {
				if(iterable_element.getCoupon_type() == 1){
					double amount = 0;
					try{
						amount = Double.parseDouble(iterable_element.getAmount());
					}catch(Exception e){
						LogUtils.e("", e.getCause());
					}
					money = money + amount;
				}
			}
		}
		
		return money;
	}
	
	/**
	 * 计算积分券(类型4)的总金额
	 */
	public double calculateIntegralCouponMoney(){
		double money = 0.0;
		if(coupon_list != null){
			for (CRMCoupon iterable_element : coupon_list) {
				if(iterable_element.getCoupon_type() == 4){
					double amount = 0;
					try{
						amount = Double.parseDouble(iterable_element.getAmount());
					}catch(Exception e){
						LogUtils.e("", e.getCause());
					}
					money = money + amount;
				}
			}
		}
		
		return money;
	}
	
	/**
	 * 判断是否有优惠券(类型3)对应的菜品信息
	 * @param name 菜品名字
	 */
	public boolean isHasFoodStampsCoupon(String name){
		if(coupon_list != null){
			for (CRMCoupon iterable_element : coupon_list) {
				if(iterable_element.getCoupon_type() == 3){
					if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(iterable_element.getSupplier_dish_name())
							&& name.trim().equals(iterable_element.getSupplier_dish_name().trim())){
						return true;
					}
				}
			}
		}
		
		// Returns false for a null list, an empty name, or no matching type 3 coupon.
		return false;
	}

	/**
	 * @return the is_paid
	 */
	public boolean isIs_paid() {
		return is_paid;
	}

	/**
	 * @param is_paid the is_paid to set
	 */
	public void setIs_paid(boolean is_paid) {
		this.is_paid = is_paid;
	}

	/**
	 * @return the paymentmethod_id
	 */
	public int getPaymentmethod_id() {
		// paymentmethod_id and paymentmethod_name are set separately. Nothing keeps them
		// consistent with each other or with is_paid.
		return paymentmethod_id;
	}

	/**
	 * @param paymentmethod_id the paymentmethod_id to set
	 */
	public void setPaymentmethod_id(int paymentmethod_id) {
		this.paymentmethod_id = paymentmethod_id;
	}

	/**
	 * @return the paymentmethod_name
	 */
	public String getPaymentmethod_name() {
		return paymentmethod_name;
	}

	/**
	 * @param paymentmethod_name the paymentmethod_name to set
	 */
	public void setPaymentmethod_name(String paymentmethod_name) {
		this.paymentmethod_name = paymentmethod_name;
	}
	
	private int paymentmethod_id;
	private String paymentmethod_name;

	/**
	 * waitStaffName, waitstaffNumber and waitStaffList are independent fields. Setting one does
	 * not update the others.
	 */
	public String getWaitStaffName() {
		return waitStaffName;
	}

	public void setWaitStaffName(String waitStaffName) {
		this.waitStaffName = waitStaffName;
	}

	private String waitStaffName; // 服务员姓名
}
