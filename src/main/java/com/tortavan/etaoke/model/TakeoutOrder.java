/*
 * Takeout order extending Order with the address, courier, recipient and phone, the fee parts,
 * discount and coupon data, and e统抓 acceptance and status fields. getTakeMealFee derives the
 * amount due from the fee fields. calculateIntegralCouponMoney sums one coupon type from
 * coupon_list. getOrderStatusStr maps the inherited status code to a string resource through a
 * Context. equals and hashCode extend Order's versions with the same six fields, which keeps the
 * two consistent.
 */
package com.tortavan.etaoke.model;

import android.content.Context;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.List;

/**
 * 外卖单实体类
 * 
 */
public class TakeoutOrder extends Order {
	/**
	 * The eight fields from address to phone are public, so code can change them without the
	 * setters, and such changes still affect equals, hashCode and getTakeMealFee wherever those
	 * fields are used.
	 */
	public String address;
	public String courier;
	public float packageFee;
	public float deliverCharge;
	public float takeMealFee = 0;
	public float mealFee;
	public int handleState;
	public String phone;
	private String recipient;
	private String deliveryType;
	private int sex;
	private String distance;
	private float discountedTotal;
	private float coupon;
	private String reduceWay;
	private String discountWay;
	private List<CRMCoupon> coupon_list;
	//e统抓是否已接单
	private boolean edsIsReceived;
	//e统抓订单状态码
	private int edsOrderStatusCode;
	//e统抓订单状态描述
	private String edsOrderStatusMsg;

	public List<CRMCoupon> getCoupon_list() {
		return coupon_list;
	}

	public void setCoupon_list(List<CRMCoupon> coupon_list) {
		this.coupon_list = coupon_list;
	}

	public String getDiscountWay() {
		return discountWay;
	}

	public void setDiscountWay(String discountWay) {
		this.discountWay = discountWay;
	}

	public String getReduceWay() {
		return reduceWay;
	}

	public void setReduceWay(String reduceWay) {
		this.reduceWay = reduceWay;
	}

	public float getCoupon() {
		return coupon;
	}

	public void setCoupon(float coupon) {
		this.coupon = coupon;
	}

	public float getDiscountedTotal() {
		return discountedTotal;
	}

	public void setDiscountedTotal(float discountedTotal) {
		this.discountedTotal = discountedTotal;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Computed on each call as mealFee + packageFee + deliverCharge - coupon, not read from the
	 * stored takeMealFee. For example, 30 + 2 + 5 - 4 = 33. Float sums can carry rounding error,
	 * and a coupon larger than the fees gives a negative result.
	 */
	public float getTakeMealFee() {
		return mealFee + packageFee + deliverCharge - coupon;
	}

	public void setTakeMealFee(float takeMealFee) {
		this.takeMealFee = takeMealFee;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public float getMealFee() {
		return mealFee;
	}

	public void setMealFee(float mealFee) {
		this.mealFee = mealFee;
	}

	public float getDeliverCharge() {
		return deliverCharge;
	}

	public void setDeliverCharge(float deliverCharge) {
		this.deliverCharge = deliverCharge;
	}

	public float getPackageFee() {
		return packageFee;
	}

	public void setPackageFee(float packageFee) {
		this.packageFee = packageFee;
	}

	public String getCourier() {
		return courier;
	}

	public void setCourier(String courier) {
		this.courier = courier;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getHandleState() {
		return handleState;
	}

	public void setHandleState(int handleState) {
		this.handleState = handleState;
	}

	@Override
	public int hashCode() {
		// Starts from Order's hash and folds in the same six fields that equals compares,
		// multiplying by 31 at each step. Null strings add 0, and floats use their bit patterns,
		// so equal objects hash alike.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((courier == null) ? 0 : courier.hashCode());
		result = prime * result + Float.floatToIntBits(deliverCharge);
		result = prime * result + handleState;
		result = prime * result + Float.floatToIntBits(mealFee);
		result = prime * result + Float.floatToIntBits(packageFee);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Order's own equality must hold first. After that the exact class must match, so an
		// instance of a subclass never equals a TakeoutOrder.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		TakeoutOrder other = (TakeoutOrder) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (courier == null) {
			if (other.courier != null)
				return false;
		} else if (!courier.equals(other.courier))
			return false;
		// floatToIntBits treats NaN as equal to NaN and tells 0.0 apart from -0.0, matching
		// hashCode. Fields outside these six, such as phone, recipient and coupon, do not affect
		// equality.
		if (Float.floatToIntBits(deliverCharge) != Float
				.floatToIntBits(other.deliverCharge))
			return false;
		if (handleState != other.handleState)
			return false;
		if (Float.floatToIntBits(mealFee) != Float.floatToIntBits(other.mealFee))
			return false;
		if (Float.floatToIntBits(packageFee) != Float
				.floatToIntBits(other.packageFee))
			return false;
		return true;
	}
	
	public boolean isEdsReceived() {
		return edsIsReceived;
	}

	public void setIsEdsReceived(boolean edsIsReceived) {
		this.edsIsReceived = edsIsReceived;
	}

	public int getEdsOrderStatusCode() {
		return edsOrderStatusCode;
	}

	public void setEdsOrderStatusCode(int edsOrderStatusCode) {
		this.edsOrderStatusCode = edsOrderStatusCode;
	}

	public String getEdsOrderStatusMsg() {
		return edsOrderStatusMsg;
	}

	public void setEdsOrderStatusMsg(String edsOrderStatusMsg) {
		this.edsOrderStatusMsg = edsOrderStatusMsg;
	}
	
	/**
	 * 获取商圈卡平台总积分抵扣金额
	 */
	public double calculateIntegralCouponMoney() {
		double money = 0;
		// A null coupon list counts as no deduction.
		if (coupon_list == null) {
			return 0;
		}
		for (CRMCoupon c : coupon_list) {
			// Only coupons of type 4 count. For example, amounts "5.5" (type 4), "3" (type 1) and
			// "x" (type 4) sum to 5.5.
			if (c.getCoupon_type() == 4) {
				try {
					// A non-numeric or null amount makes parseDouble throw. The catch logs it and
					// skips that coupon, so the remaining amounts still add up.
					money += Double.parseDouble(c.getAmount());
				} catch (Exception e) {
					LogUtils.e("", e.getCause());
				}
			}
		}
		return money;
	}
	
	/**
	 * 根据订单状态码获取状态描述
	 * @param context
	 * @return
	 */
	public String getOrderStatusStr(Context context){
		String status = null;
		// Codes 1 to 9 each map to one of four strings. Any other code leaves status null, which
		// callers must handle.
		if (getOrderStatuCode() == 1) {
			status = context.getString(R.string.order_pending);
		} else if (getOrderStatuCode() == 2
				|| getOrderStatuCode() == 4
				|| getOrderStatuCode() == 7
				|| getOrderStatuCode() == 8
				|| getOrderStatuCode() == 9) {
			status = context.getString(R.string.order_accepted_status);
		} else if (getOrderStatuCode() == 3
				|| getOrderStatuCode() == 6) {
			status = context.getString(R.string.order_fail_status);
		} else if (getOrderStatuCode() == 5) {
			status = context.getString(R.string.order_success_status);
		}
		return status;
	}

}
