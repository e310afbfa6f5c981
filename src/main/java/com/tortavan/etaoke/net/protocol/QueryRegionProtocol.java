/*
 * Downloads the province and city list and turns it into ProvinceInfo objects, each holding its
 * own list of CityInfo. onParseResponse walks region_info and, inside each province, its city_info
 * array, then posts message 12343 with the province list. A null body, nonzero result_code, empty
 * region_info or any JSON error posts the bare 12344 instead, and so does onRequestError.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.CityInfo;
import com.tortavan.etaoke.model.ProvinceInfo;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询省市区域信息
 *
 */
public class QueryRegionProtocol extends OAuthBaseProtocol {
	
	/**
	 * Replaced by a new list on each successful parse, so a later parse on the same instance never
	 * changes a list already handed to the handler.
	 */
	private List<ProvinceInfo>provinceList ;
	/**
	 * Reassigned to a fresh list for every province that has cities, so provinces never share a
	 * city list even though this field is shared.
	 */
	private List<CityInfo>cityList;
	

	public QueryRegionProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/query/region_information";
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
					if (result == 0) {
						 JSONArray jsonArray=jsonObject.getJSONArray("region_info");
						// An empty region_info array counts as failure and posts 12344, not an
						// empty result.
						if(null!=jsonArray&&jsonArray.length()>0){
							provinceList=new ArrayList<ProvinceInfo>();
							//解析省信息开始		
							for (int i = 0; i < jsonArray.length(); i++) {
								ProvinceInfo provinceBean = new ProvinceInfo();
								JSONObject object=(JSONObject)jsonArray.get(i);							
								if(object!=null){
									provinceBean.setProvinceName(object.getString("province_name"));
									String provinceCode=object.getString("province_region_code");
									if (null!=provinceCode) {
										provinceBean.setProvinceCode(provinceCode);
									}else {
										provinceBean.setProvinceCode("0");
									}
									//解析市信息开始
									JSONArray arr=object.getJSONArray("city_info");
									if(null!=arr&&arr.length()>0){
										cityList=new ArrayList<CityInfo>();
										for (int j = 0; j < arr.length(); j++) {
											CityInfo cityBean=new CityInfo();
											JSONObject cityObject=(JSONObject)arr.get(j);
											if(cityObject!=null){										
												cityBean.setCityName(cityObject.getString("city_name"));
												String cityCode=cityObject.getString("city_region_code");
												if (null!=cityCode) {
													cityBean.setCityCode(cityCode);
												}else {
													cityBean.setCityCode("0");
												}
												cityList.add(cityBean);											
											}		
											
										}
										provinceBean.setCityInfoList(cityList);
									}	
									//解析市信息结束
									provinceList.add(provinceBean);
								}


							}
							//解析省息结束
							Message message = new Message();
							message.what = 12343;
							message.obj = provinceList;
							mHandler.sendMessage(message);						
													
					}else{
						mHandler.sendEmptyMessage(12344);						
					}					
				} else {
					mHandler.sendEmptyMessage(12344);
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12344);
		}
	} else{
		mHandler.sendEmptyMessage(12344);
	}
}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12344);
	}
	
}
