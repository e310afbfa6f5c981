/*
 * Fetches the restaurant profile and flattens the JSON reply into a RestaurantInfoBean for the
 * handler. When result_code is 0, onParseResponse copies the contact, region, address, coordinate,
 * picture and check fields. It also builds a cuisine list from the cuisines array and a
 * dispatch-time list from open_obj, then sends the bean as message 100009. A null reply, a nonzero
 * result_code or any JSON error sends a bare 100010. Request errors send 8212 through
 * onRequestError.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.CuisineType;
import com.tortavan.etaoke.model.RestaurantInfoBean;
import com.tortavan.etaoke.model.TakeoutDispatchInfo;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantInfoProtocol extends OAuthBaseProtocol
{

	public RestaurantInfoProtocol(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public String getUrl()
	{
		return "/suppliers/query_restaurant";
		
	}

	@Override
	public int httpType()
	{
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj)
	{
		if(obj!=null)
		{
			try
			{
				JSONObject json =new JSONObject((String)obj);
				if(json!=null)
				{
					// Every getString, getInt and getJSONArray below needs its key. One missing
					// field throws JSONException, and the whole reply becomes 100010; no partly
					// filled bean is sent.
					int result_code=json.getInt("result_code");
					if(result_code==0)
					{
						RestaurantInfoBean restaurantInfoBean=new RestaurantInfoBean();
						String phone=json.getString("supplier_phone");
						restaurantInfoBean.setMobile(phone);
						String name=json.getString("restaurant_name");
						restaurantInfoBean.setSupplierName(name);
						String provinceCode=json.getString("province_region_code");
						if(provinceCode!=null)
						{
							restaurantInfoBean.setProvinceCode(provinceCode);
						}else{
							restaurantInfoBean.setProvinceCode("0");
						}
						String cityCode=json.getString("city_region_code");
						if(cityCode!=null)
						{
							restaurantInfoBean.setCityCode(cityCode);
						}else{
							restaurantInfoBean.setCityCode("0");
						}
						String address=json.getString("restaurant_address");
						restaurantInfoBean.setAddress(address);
						String rPhone=json.getString("restaurant_phone");
						restaurantInfoBean.setPhone(rPhone);
						String coordination=json.getString("address_coordinate");
						restaurantInfoBean.setCoordination(coordination);
						
						JSONArray cuisinesArray=json.getJSONArray("cuisines");
						// An empty cuisines array skips setChoosedCusinesList entirely, so the
						// bean never receives an empty list from here.
						if(cuisinesArray!=null&&cuisinesArray.length()>0)
						{
							List<CuisineType>cuisineList=new ArrayList<CuisineType>();
							for(int i=0;i<cuisinesArray.length();i++)
							{
								JSONObject object=cuisinesArray.getJSONObject(i);
								if(object!=null)
								{
									CuisineType cuisineType=new CuisineType();
									// Each cuisine entry must carry an integer ID and a name. One
									// bad entry aborts the whole parse through the catch.
									cuisineType.setCuisineID(object.getInt("ID"));
									cuisineType.setCuisineName(object.getString("name"));
									cuisineList.add(cuisineType);
								}
							}
							restaurantInfoBean.setChoosedCusinesList(cuisineList);
						}
					
						JSONArray openArray=json.getJSONArray("open_obj");
						if(openArray!=null&&openArray.length()>0)
						{
							List<TakeoutDispatchInfo> takeoutDispatchInfoList=new ArrayList<TakeoutDispatchInfo>();
							for(int i=0;i<openArray.length();i++)
							{
								JSONObject object=openArray.getJSONObject(i);
								if(object!=null)
								{
								    TakeoutDispatchInfo tInfo=new TakeoutDispatchInfo();
								    String startTime=object.getString("open_start_time");
								    String endTime=object.getString("open_end_time");
								    // Entries go into the list in array order. For example, two
								    // entries with both times yield a two-item dispatch list.
								    if(startTime!=null&&endTime!=null)
								    {
								        tInfo.setDispatchStartTime(startTime);
								        tInfo.setDispatchEndTime(endTime);
								        takeoutDispatchInfoList.add(tInfo);
								    }
								}
							
							}
							restaurantInfoBean.setDispatchList(takeoutDispatchInfoList);
						}
						String supplierPath=json.getString("restaurant_pic");
						restaurantInfoBean.setSupplierPath(supplierPath);
						
						String licensePath=json.getString("license_pic");
						restaurantInfoBean.setLicensePath(licensePath);
						
						String healthLicensePath=json.getString("health_license_pic");
						restaurantInfoBean.setHealthLicensePath(healthLicensePath);
						
						// check_code is read with getInt, so a non-numeric value fails the whole
						// parse.
						int checkCode=json.getInt("check_code");
						restaurantInfoBean.setCheckCode(checkCode);
						
						String checkInfo=json.getString("check_info");
						restaurantInfoBean.setCheckInfo(checkInfo);
						
						// 100009 and 100010 are written as literals, not constants, and the
						// handler must match these exact values.
						Message msg = new Message();
						msg.what=100009;
						msg.obj=restaurantInfoBean;
						mHandler.sendMessage(msg);
						
					}
					else
					{
						mHandler.sendEmptyMessage(100010);
					}
				}
			}
			catch(JSONException e)
			{
				LogUtils.e(e);
				mHandler.sendEmptyMessage(100010);
			}
		}
		else{
			mHandler.sendEmptyMessage(100010);
		}

	}

	/**
	 * Request failures use 8212, which is separate from the 100010 used for a bad or rejected
	 * reply.
	 */
	@Override
	protected void onRequestError(Object result)
	{
		mHandler.sendEmptyMessage(8212);

	}

}
