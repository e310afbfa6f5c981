/*
 * Lets the user pick a spot on a Baidu map by panning it, and returns the chosen point to the
 * caller as a "lat,lng" string under result code 8193. The starting point comes from the
 * "currentCoordination" extra; without a usable one, a LocationClient finds the device position.
 * Each time panning ends, the point under the map's centre is reverse-geocoded. The geocoder
 * listener then writes the address label and replaces currentPosition. firstPosition keeps the
 * starting point for the clear button. The lifecycle methods pass events to the MapView and
 * release the location client and geocoder.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.LogUtils;

public class SupplierMapActivity extends TitleBarActivity implements View.OnClickListener {
	/**
	 * 从上页接收过来的当前位置地理坐标
	 */
	private LatLng currentPosition;
	/**
	 * Set once, from the extra or from the first location fix, and used by the clear button to
	 * jump back.
	 */
	private LatLng firstPosition;
	/**
	 * True only while the no-extra path waits for its first fix, so that fix becomes
	 * firstPosition.
	 */
	private boolean firstFlag;
	private MapView mapView;
	private BaiduMap mMap;
	private View contentView;
	private ImageView marker;
	private TextView mapAddressTV;
	private Button clearBtn;
	private Button sureBtn;
	
	private GeoCoder geoCoder;
	
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.map_navigation_title);
		setRootViewBackgroundColor(getResColor(R.color.white));

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Expected as "latitude,longitude", e.g. "39.9,116.4" gives latitude 39.9 and
				// longitude 116.4. Any parts after the second are ignored.
				String coordinationStr = bundle.getString("currentCoordination");
				if (coordinationStr != null && coordinationStr.contains(",")) {
					String[] coordinationArr = coordinationStr.split(",");
					if (coordinationArr != null && coordinationArr.length > 1 && coordinationArr[0] != null && coordinationArr[1] != null) {
						try {
							double latitude = Double.parseDouble(coordinationStr.split(",")[0]);
							double longitude = Double.parseDouble(coordinationStr.split(",")[1]);
							currentPosition = new LatLng(latitude, longitude);
							firstPosition = currentPosition;
						} catch (NumberFormatException e) {
							// On a parse failure currentPosition stays null, so initMapData falls
							// back to device location.
							LogUtils.e(e.toString());
						}
					}
				}
			}
		}
		// initMapData uses mapView and mapAddressTV, which only createContentView assigns, so that
		// must already have run.
		initMapData();
	}

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.supplier_map_navigation);
		marker = (ImageView)contentView.findViewById(R.id.iv_marker);
        mapView = (MapView)contentView.findViewById(R.id.map_View); 
        mapAddressTV = (TextView)contentView.findViewById(R.id.tv_map_address);
        clearBtn = (Button)contentView.findViewById(R.id.btn_map_clear);
        sureBtn = (Button)contentView.findViewById(R.id.btn_map_sure);
        clearBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
		return contentView;
	}
	
	private void initMapData() {
		
		mMap = mapView.getMap();
		geoCoder = GeoCoder.newInstance();
		
		if (currentPosition != null) {
			
			// The dialog is dismissed in the reverse-geocode result callback.
			showProgressDialog(R.string.loading);
			
			MapStatus mapStatus = new MapStatus.Builder().target(currentPosition).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			mMap.setMapStatus(mMapStatusUpdate);	
			
			ReverseGeoCodeOption option = new ReverseGeoCodeOption();
			option.location(currentPosition);
			geoCoder.reverseGeoCode(option);
		} else {
			firstFlag = true;

			showProgressDialog(R.string.loading);
			mapAddressTV.setText(getResources().getString(R.string.loading));
			// 定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			// The listener stops the client after the first fix it handles, so this interval does
			// not produce a stream of updates here.
			option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
			
			mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
				@Override
				public void onMapStatusChangeStart(MapStatus status) {
					mapAddressTV.setText(getResources().getString(R.string.loading));
				}

				@Override
				public void onMapStatusChangeFinish(MapStatus status) {
					// Takes the pixel centre of the map view, e.g. a 1080x1500 view gives (540,
					// 750). It then converts that to a coordinate and geocodes it, so the result
					// follows the map centre, not a touch point.
					Point point = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
					LatLng screenPoint = mMap.getProjection().fromScreenLocation(point);
					
					ReverseGeoCodeOption option = new ReverseGeoCodeOption();
					option.location(screenPoint);
					geoCoder.reverseGeoCode(option);					
				}

				@Override
				public void onMapStatusChange(MapStatus status) {
				}
			});
			
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					// Runs on every result, including later pans where no dialog was shown.
					dismissProgressDialog();
					// The address label shows the map_load_error text when the result has no
					// address.
					String currentAddress = result.getAddress();
					if (currentAddress != null) {
						mapAddressTV.setText(currentAddress);
					} else {
						mapAddressTV.setText(getResources().getString(R.string.map_load_error));
					}
					if (result.getLocation() != null) {
						// The sure button returns this geocoded point, so it reflects the last
						// completed lookup rather than the raw fix.
						currentPosition = result.getLocation();
					}
				}
				
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
				}
			});	
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_map_clear:
			// Does nothing until a starting point is known. The reverse-geocode request refreshes
			// the label and currentPosition for the restored point.
			if (firstPosition != null) {
				MapStatus mapStatus = new MapStatus.Builder().target(firstPosition).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
				mMap.setMapStatus(mMapStatusUpdate);
				
				ReverseGeoCodeOption option = new ReverseGeoCodeOption();
				option.location(firstPosition);
				geoCoder.reverseGeoCode(option);
			}
			break;

		case R.id.btn_map_sure:
			// The button is inert until a position exists. The key returned is "coordination", not
			// the "currentCoordination" key read at startup. The caller must check for 8193.
			if (currentPosition != null) {
				String latitude = String.valueOf(currentPosition.latitude);
				String longitude = String.valueOf(currentPosition.longitude);
				String coordination = latitude + "," + longitude;

				Intent intent = new Intent();
				intent.putExtra("coordination", coordination);
				setResult(8193, intent);
				this.finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView needs the activity's resume and pause passed on to it.
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is null when the screen started with a coordinate extra.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		mapView.onDestroy();
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps running until a real one arrives.
			if (location == null) {
				return;
			}
			
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			currentPosition = new LatLng(latitude, longitude);
			if (firstFlag) { 
				firstFlag = false;
				firstPosition = currentPosition;
			}
			if (currentPosition != null) {
				MapStatus mapStatus = new MapStatus.Builder().target(currentPosition).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
				mMap.setMapStatus(mMapStatusUpdate);	
				
				ReverseGeoCodeOption option = new ReverseGeoCodeOption();
				option.location(currentPosition);
				geoCoder.reverseGeoCode(option);
			}
			
			// currentPosition was just assigned, so this is always true. The client is stopped
			// after the first non-null fix.
			if (currentPosition != null) {
				mLocClient.stop();
			}
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
	}
}
