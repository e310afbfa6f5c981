/*
 * Refreshes the merchant's overall state and posts it to the handler as message 12331 with a
 * StoreStatus, or the bare 12332 on any failure. The state covers store name, contact details,
 * open and audit flags, unread message count and one BusinessData per business line. While walking
 * the businesses array, updateOrderPush also replaces the app-wide pending-order sets in
 * TortavanApplication for business ids 1001 to 1004. It may then start PushPayloadManager's
 * repeating sound and vibration. These side effects happen mid-parse, so they stay in effect even
 * if a later key such as check_code is missing and the handler receives 12332.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.BusinessData;
import com.tortavan.etaoke.model.StoreStatus;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新商家状态
 *
 */
public class QueryStoreStatusProtocol extends OAuthBaseProtocol {
	
	/**
	 * Rebuilt on each successful parse and handed to the handler as the message payload.
	 */
	private StoreStatus storeStatus = null;
	/**
	 * These four flags belong to the instance, not to one call. Each is written only when its own
	 * business id is processed and keeps its last value until then. A flag left true from an
	 * earlier business can therefore still trigger the alert in a later call.
	 */
	private boolean needTakeoutStartCycleFlag=false;
	private boolean needSetsStartCycleFlag=false;
	private boolean needInsideStartCycleFlag=false;
	private boolean needPayStartCycleFlag=false;

	public QueryStoreStatusProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/query/store_status_update";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		if (obj != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) obj);
				if (null != jsonObject) {
					final int result = jsonObject.getInt("result_code");
					// result_code 0 is the only success value. The string keys below must be
					// present, because getString throws when a key is absent.
					if (result == 0) {
						storeStatus = new StoreStatus();
						final String rName = jsonObject.getString("restaurant_name");
						if (null != rName) {
							storeStatus.setStoreName(rName);
						}

						final String rURL = jsonObject.getString("restaurant_url");
						if (null != rURL) {
							storeStatus.setStoreURL(rURL);
						}

						final String pName = jsonObject.getString("supplier_phone");
						if (null != pName) {
							storeStatus.setStorePhone(pName);
						}

						final String address = jsonObject.getString("restaurant_address");
						if (null != address) {
							storeStatus.setStoreAddress(address);
						}

						final String nName = jsonObject.getString("nick_name");
						if (null != nName) {
							storeStatus.setNickName(nName);
						}

						final boolean oldSupplier = jsonObject.getBoolean("is_old_supplier");
						storeStatus.setOldSupplier(oldSupplier);

						final boolean openStatus = jsonObject.getBoolean("open_status");
						storeStatus.setOpenStatus(openStatus);

						final int edsOpenStatus = jsonObject.getInt("edaisong_open_status");
						storeStatus.setEdsOpenStatus(edsOpenStatus);

						// isNull is true both for a missing key and for JSON null, so these two
						// fields are optional. When they are absent, their setters are simply not
						// called.
						if (!jsonObject.isNull("unread_message_count")) {
							final int msgNoReadCount = jsonObject.getInt("unread_message_count");
							storeStatus.setMsgNoReadCount(msgNoReadCount);
						}
						
						if (!jsonObject.isNull("tzxSystem")) {
							final int tzxSystem = jsonObject.getInt("tzxSystem");
							storeStatus.setTzxSystem(tzxSystem);
						}

						JSONArray jsonArray = jsonObject.getJSONArray("businesses");
						// An empty businesses array leaves setDataList uncalled, while a missing
						// one throws and fails the whole response.
						if (null != jsonArray && jsonArray.length() > 0) {
							ArrayList<BusinessData> businessList = new ArrayList<BusinessData>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = (JSONObject) jsonArray.get(i);
								if (object != null) {

									BusinessData data = new BusinessData();
									final int businessID = object.getInt("business_id");
									data.setBusinessID(businessID);

									final String businessName = object.getString("business_name");
									if (null != businessName) {
										data.setBusinessName(businessName);
									}

									final boolean businessOpen = object.getBoolean("business_open_status");
									data.setBusinessOpen(businessOpen);

									final String businessColor = object.getString("business_color");
									if (null != businessColor) {
										data.setBusinessColor(businessColor);
									}

									final String businessPressedColor = object.getString("business_pressed_color");
									if (null != businessPressedColor) {
										data.setBusinessSelectedColor(businessPressedColor);
									}

									final String businessSmallIconURL = object.getString("business_small_icon_url");
									if (null != businessSmallIconURL) {
										data.setBusinessSmallIconURL(businessSmallIconURL);
									}

									final String businessLargeIconURL = object.getString("business_large_icon_url");
									if (null != businessLargeIconURL) {
										data.setBusinessLargeIconURL(businessLargeIconURL);
									}

									// Orders arrive as one comma-separated string. Empty text, or
									// the word null in any letter case with optional surrounding
									// spaces, means no order list. In that case the shared set for
									// that business is left as it was.
									final String dataList = object.getString("business_orders");
									if (null != dataList && !"".equals(dataList)
											&& !"null".equals(dataList.toLowerCase().trim())) {
										data.setBusinessOrderList(dataList);
										// Only ids 1001 to 1004 map to order types 1 to 4 in
										// updateOrderPush. Any other id still stores its order
										// string but touches no shared set.
										switch (businessID) {
										case 1001:
											updateOrderPush(1,dataList);
											break;
										case 1002:
											updateOrderPush(2,dataList);
											break;
										case 1003:
											updateOrderPush(3,dataList);
											break;
										case 1004:
											updateOrderPush(4,dataList);
											break;
										default:
											break;
										}
									}
									businessList.add(data);
								}
							}
							storeStatus.setDataList(businessList);
						}

						int auditStatus = jsonObject.getInt("check_code");
						storeStatus.setAuditStatus(auditStatus);

						final String aInfo = jsonObject.getString("check_info");
						if (null != aInfo) {
							storeStatus.setAuditInfo(aInfo);
						}

						Message message = new Message();
						message.what = 12331;
						message.obj = storeStatus;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(12332);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e);
				mHandler.sendEmptyMessage(12332);
			}
		} else {
			mHandler.sendEmptyMessage(12332);
		}
	}
	
	//处理商家订单信息
	private void updateOrderPush(int type,String orderNos){
		
		// Replaces the shared order-id set for the given type with the ids in orderNos. split
		// drops trailing empty pieces, so "a,b," gives {a, b}, and duplicates such as "a,a"
		// collapse to one entry. A new set object is assigned rather than the old one being
		// changed, so any holder of the old set keeps seeing the old ids.
		String [] strArr=orderNos.split(",");
		if(null!=strArr&&strArr.length>0){

			if(1==type){
				// True only when the previous set for this type was empty, so the alert starts
				// when orders appear after none. For example, old size 0 with new "17" sets it,
				// while old size 2 with new "17" leaves it false. The previous set must be
				// non-null because its size is read here.
				needTakeoutStartCycleFlag=TortavanApplication.newTakeoutOrders.size()==0;
				Set<String> takeOutSet=new HashSet<String>();
				for (String string : strArr) {
					takeOutSet.add(string);
				}
				TortavanApplication.newTakeoutOrders=takeOutSet;
			}
			else if(2==type){
				needSetsStartCycleFlag=TortavanApplication.newDingTaiOrders.size()==0;
				Set<String> inSideSet=new HashSet<String>();
				for (String string : strArr) {
					inSideSet.add(string);
				}				
				TortavanApplication.newDingTaiOrders=inSideSet;		
			}
			else if(3==type){
				needInsideStartCycleFlag=TortavanApplication.newTangShiOrders.size()==0;
				Set<String> tangshiSet=new HashSet<String>();
				for (String string : strArr) {
					tangshiSet.add(string);
				}				
				TortavanApplication.newTangShiOrders=tangshiSet;
			}
			else if(4==type){
				needPayStartCycleFlag=TortavanApplication.newPayOrders.size()==0;
				Set<String> paySet=new HashSet<String>();
				for (String string : strArr) {
					paySet.add(string);
				}				
				TortavanApplication.newPayOrders=paySet;
			}	
			
			// Any flag that is true, including one left from an earlier call, starts the looping
			// sound and vibration. With several matching businesses in one response, this call can
			// happen once per business.
			if (needTakeoutStartCycleFlag||needSetsStartCycleFlag||needInsideStartCycleFlag||needPayStartCycleFlag) {
				
				PushPayloadManager.startCycleSoundAndVibrate(mContext, true);
			} 
	}
	}

	/**
	 * Network failures post the same 12332 as parse failures and leave the shared order sets
	 * untouched.
	 */
	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12332);
	}

}
