/*
 * Shows a delivery area on a Baidu map and, unless it is opened in query mode, lets the user mark
 * a new area by moving the map and tapping points. onCreate reads the coordinates string and the
 * queryMap flag from the intent and draws any saved area through StringToLatLng and queryMapArea.
 * It then starts a location client whose fixes centre the map and register the map-move and
 * reverse-geocode listeners. Each finished map move reverse-geocodes the screen centre, updating
 * currentAddress and currentPosition, and the marker button appends that position to positionList
 * via buildMapArea. The title-bar button first closes the outline, and a second press serialises
 * positionList back into coordinates and returns it with result code 8197.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tortavan.etaoke.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 显示当前商家的配送范围界面
 */
public class TakeoutRangeActivity extends TitleBarActivity implements View.OnClickListener {

	private View contentView;
	private MapView mapView;
	private BaiduMap mMap;
	private GeoCoder geoCoder;
	private LocationClient mLocClient;

	/**
	 * Points in the form "lng lat,lng lat,..." with longitude first; read from the intent in
	 * onCreate and rebuilt by LatLngToString before it is returned.
	 */
	private String coordinates;// 经纬度
	/**
	 * When true, the marker controls are hidden and the title-bar right style is not set, so the
	 * screen only displays the saved area.
	 */
	private boolean isQueryMap;// 是否为查询

	private ImageView marker;
	private TextView mapAddressTV;
	private Button clearBtn;
	private Button markerBtn;
	private LinearLayout markerLayout;

	private List<LatLng> positionList = new ArrayList<LatLng>(); // 坐标集合
	/**
	 * Set by StringToLatLng when saved coordinates exist and by the first valid title-bar press;
	 * while it is true the marker button refuses new points until the clear button resets it.
	 */
	private boolean isComplete;// 是否完成标注
	/**
	 * Scratch flag for the duplicate check in onClick; it is reset as soon as it triggers the
	 * toast, so it is false between clicks.
	 */
	private boolean sameFlag;// 标注的坐标是否相同
	private String currentAddress;
	/**
	 * The point the marker button will add: the latest location fix or the location from the
	 * latest reverse-geocode result, whichever arrived last.
	 */
	private LatLng currentPosition;
	private double latitude;
	private double longitude;
	private Overlay areaOverlay;// 地图覆盖物
	/**
	 * The current polyline; buildMapArea removes it before drawing a longer one, and the closing
	 * segment overwrites the reference.
	 */
	private Overlay lineOverlay;

	/**
	 * Sphere radius used by getDistance, so distances come out in the same unit as this value.
	 */
	private static final double Radius = 6.371229E06;
	private static final double PI = 3.141592653589793;

	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.supplier_map_range);
		mapView = (MapView) contentView.findViewById(R.id.map_View);
		marker = (ImageView) contentView.findViewById(R.id.iv_marker);
		mapAddressTV = (TextView) contentView
				.findViewById(R.id.tv_map_address);
		clearBtn = (Button) contentView.findViewById(R.id.btn_map_clear);
		markerBtn = (Button) contentView.findViewById(R.id.btn_map_marker);
		markerLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_below_map);
		clearBtn.setOnClickListener(this);
		markerBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.takeout_dispatch_area);
		// 获取intent传入的经纬度
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				coordinates = bundle.getString("coordinates");
				isQueryMap = bundle.getBoolean("queryMap");
			}
		}

		if (isQueryMap) {// 视图适配
			markerLayout.setVisibility(View.GONE);
			marker.setVisibility(View.GONE);
		} else {
			setDefaultTitlebarRightStyle(
					R.drawable.text_homepage_blue_darker_style,
					R.string.marker_complete);
			markerLayout.setVisibility(View.VISIBLE);
			marker.setVisibility(View.VISIBLE);
		}

		// StringToLatLng below draws on mMap, so the map has to be fetched first.
		mMap = mapView.getMap();
		// 字符串转经纬度
		StringToLatLng();

		// 反地理编码
		geoCoder = GeoCoder.newInstance();

		// 定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Fixes are requested in bd09ll so they can be placed on the Baidu map without conversion.
		option.setCoorType("bd09ll");
		// Location repeats every 5 s until stopped, which happens once a fix with an address
		// arrives or the screen is destroyed.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		// The loading dialog stays up until the first location callback dismisses it.
		showProgressDialog(R.string.loading);
		mLocClient.start();
	}

	@Override
	protected void onDefaultTitleBarRightClick(View v) {
		// Second press, or the first press when a saved area was loaded: serialise the points and
		// return them.
		if (isComplete) {
			LatLngToString();
			// 将结果返回
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", coordinates);
			intent.putExtras(bundle);
			setResult(8197, intent);
			finish();
		} else if (positionList != null && positionList.size() > 2) {
			isComplete = true;
			setDefaultTitlebarRightStyle(
					R.drawable.text_homepage_blue_darker_style,
					R.string.save_marker);
			List<LatLng> lastPositionList = new ArrayList<LatLng>();
			lastPositionList.add(positionList.get(0));
			lastPositionList.add(positionList.get(positionList.size() - 1));
			OverlayOptions lineOption = new PolylineOptions().points(
					lastPositionList).color(
					getResColor(R.color.blue_content_color)).width(dip2px(2));
			// Only the reference is replaced, so the open polyline from buildMapArea stays on the
			// map beside the closing segment.
			lineOverlay = mMap.addOverlay(lineOption);
		} else {
			// With fewer than three points, only a toast is shown and nothing changes.
			showCenterToast(getResources().getString(R.string.marker_check_toast), 0);
		}
	}

	/**
	 * 地图界面监听
	 */
	private void listenMapData() {
		// Called from each location fix.
		mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				// Shows loading while the map moves so that a stale address is not displayed.
				mapAddressTV.setText(getResources()
						.getString(R.string.loading));
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// The screen centre is converted to a map coordinate and reverse-geocoded, and the
				// answer arrives in the geocoder listener below.
				Point point = new Point(mapView.getWidth() / 2,
						mapView.getHeight() / 2);
				LatLng latLng = mMap.getProjection().fromScreenLocation(point);
				ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
				reverseGeoCodeOption.location(latLng);
				geoCoder.reverseGeoCode(reverseGeoCodeOption);
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}
		});

		// 监听反地理编码，获取当前地址
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// currentPosition changes only when the result carries a location, so a lookup
				// without one leaves the previous point for the marker button.
				currentAddress = result.getAddress();
				if (currentAddress != null) {
					mapAddressTV.setText(currentAddress);
				} else {
					mapAddressTV.setText(getResources().getString(
							R.string.map_load_error));
				}
				if (result.getLocation() != null) {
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
			// Clearing resets the flag, wipes all overlays and points, and restarts locating,
			// which keeps running until a fix with an address arrives.
			isComplete = false;
			// 清除地图
			mMap.clear();
			positionList.clear();
			// 重新加载定位
			showProgressDialog(R.string.loading);
			mLocClient.start();
			break;
		case R.id.btn_map_marker:
			// Points are accepted only before the outline is completed.
			if (!isComplete) {
				// If no fix or geocode result has arrived yet, the click does nothing.
				if (currentPosition != null) {
					// 判断标注的点否相同
					if (positionList.size() > 0) {
						// A point exactly equal in latitude and longitude to any stored point is
						// rejected. For example, tapping twice without moving the map repeats the
						// same currentPosition.
						for (int i = 0; i < positionList.size(); i++) {
							if (currentPosition.latitude == positionList.get(i).latitude
									&& currentPosition.longitude == positionList
											.get(i).longitude) {
								sameFlag = true;
							}
						}
					}
					if (!sameFlag) {
						buildMapArea();
					} else {
						sameFlag = false;
						showCenterToast(
								getResources().getString(R.string.map_waiting),
								0);
					}
				}
			} else {
				showCenterToast(
						getResources().getString(R.string.marker_clear_toast),
						0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives a fix every 5 s. Each fix dismisses the dialog, centres the map, registers the map
	 * listeners and drops a red marker. The client stops once a fix carries an address, so fixes
	 * without one can leave several red markers.
	 */
	public class MyLocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			dismissProgressDialog();
			if (location != null) {
				currentAddress = location.getAddrStr();
				if (currentAddress != null) {
					mapAddressTV.setText(currentAddress);
				}
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				currentPosition = new LatLng(latitude, longitude);
				MapStatus mMapStatus = new MapStatus.Builder().target(
						currentPosition).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				if (mMapStatusUpdate != null) {
					mMap.setMapStatus(mMapStatusUpdate);
				}
				listenMapData();
				if (currentPosition != null) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_red_marker_normal);
					OverlayOptions option = new MarkerOptions().position(
							currentPosition).icon(bitmap);
					mMap.addOverlay(option);
				}
				if (currentAddress != null) {
					mLocClient.stop();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 标注地图区域
	 */
	private void buildMapArea() {
		// 添加一个大头针
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_area_button_normal);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(currentPosition)
				.icon(bitmap);
		// 在地图上添加Marker，并显示
		mMap.addOverlay(option);
		// The first point gets only a marker. Each later point redraws a single polyline through
		// all points in order, so the third tap turns A-B into A-B-C.
		if (positionList.size() == 0) {
			positionList.add(currentPosition);
		} else if (positionList.size() >= 1) {
			positionList.add(currentPosition);
			// 划线
			if (lineOverlay != null) {
				// Removing the old line keeps exactly one open polyline on the map.
				lineOverlay.remove();
			}
			OverlayOptions lineOption = new PolylineOptions().points(
					positionList).color(
					getResColor(R.color.blue_content_color)).width(dip2px(2));
			lineOverlay = mMap.addOverlay(lineOption);
		}
	}

	/**
	 * 标注区域
	 */
	private void queryMapArea() {
		// Draws a loaded area. A single point draws nothing, two points get markers and a segment,
		// and three or more get markers and an outlined polygon.
		if (positionList != null && positionList.size() > 0) {
			// 两点时画线段
			if (positionList.size() == 2) {
				for (int i = 0; i < positionList.size(); i++) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_area_button_normal);
					OverlayOptions option = new MarkerOptions().position(
							positionList.get(i)).icon(bitmap);
					mMap.addOverlay(option);
				}
				OverlayOptions lineOption = new PolylineOptions().points(
						positionList).color(
						getResColor(R.color.blue_content_color)).width(dip2px(2));
				lineOverlay = mMap.addOverlay(lineOption);
			} else if (positionList.size() >= 2) {
				for (int i = 0; i < positionList.size(); i++) {
					if (positionList.get(i) != null) {
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_map_area_button_normal);
						// 构建MarkerOption，用于在地图上添加Marker
						OverlayOptions option = new MarkerOptions().position(
								positionList.get(i)).icon(bitmap);
						// 在地图上添加Marker，并显示
						mMap.addOverlay(option);
					}
				}
				// Fill colour 0 is fully transparent ARGB, so only the stroke shows.
				OverlayOptions polygonOption = new PolygonOptions()
						.points(positionList).stroke(
								new Stroke(dip2px(2),
										getResColor(R.color.blue_content_color)))
						.fillColor(0);
				areaOverlay = mMap.addOverlay(polygonOption);
			}
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	/**
	 * 分别接入生命周期（mapView.onResume()，pause()，destroy()）
	 */

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location client and geocoder are released before the map view is destroyed.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		geoCoder.destroy();
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 经纬度转字符串
	 */
	private void LatLngToString() {
		// Each point becomes "longitude latitude" and points are joined by commas with none
		// trailing; for example (lat 39.9, lng 116.4) and (lat 40.0, lng 116.5) give "116.4
		// 39.9,116.5 40.0".
		coordinates = "";
		if (positionList != null) {
			for (int i = 0; i < positionList.size(); i++) {
				double longitude = positionList.get(i).longitude;
				double latitude = positionList.get(i).latitude;
				if (i == positionList.size() - 1) {
					coordinates += String.valueOf(longitude) + " "
							+ String.valueOf(latitude);
				} else {
					coordinates += String.valueOf(longitude) + " "
							+ String.valueOf(latitude) + ",";
				}
			}
		}
	}

	/**
	 * 字符串转经纬度
	 */
	private void StringToLatLng() {
		// A null or blank string, or the literal text "null", leaves the list empty and isComplete
		// false, so the screen starts in marking mode.
		if (coordinates != null && !"".equals(coordinates.trim())
				&& !"null".equals(coordinates.toLowerCase().trim())) {
			isComplete = true;
			positionList.clear();
			if (coordinates.contains(",")) {
				// With several pairs, each pair is split on a space and added only if both parts
				// pass isDecimal; pairs that fail are skipped silently.
				String[] coordinatesArr = coordinates.split(",");
				for (int i = 0; i < coordinatesArr.length; i++) {
					if (coordinatesArr[i] != null
							&& coordinatesArr[i].contains(" ")) {
						String[] mapArr = coordinatesArr[i].split(" ");
						if (mapArr[0] != null && isDecimal(mapArr[0])
								&& mapArr[1] != null && isDecimal(mapArr[1])) {
							// LatLng takes latitude first, so mapArr[1] becomes the latitude and
							// mapArr[0] the longitude, the reverse of the string order.
							double latLongitude = Double
									.parseDouble(mapArr[1]);
							double latLatitude = Double.parseDouble(mapArr[0]);
							LatLng currentPosition = new LatLng(latLongitude,
									latLatitude);
							positionList.add(currentPosition);
						}
					}
				}
			} else if (coordinates.contains(" ")) {
				// A single pair with no comma is parsed directly, without the isDecimal check.
				String[] coordinatesArr = coordinates.split(" ");
				double latLongitude = Double.parseDouble(coordinatesArr[1]);
				double latLatitude = Double.parseDouble(coordinatesArr[0]);
				LatLng currentPosition = new LatLng(latLongitude, latLatitude);
				positionList.add(currentPosition);
			}

			// Runs even when nothing was parsed, in which case it draws nothing.
			queryMapArea();
		}
	}

	/**
	 * 判断字符串是否为小数
	 */
	public static boolean isDecimal(String str) {
		if (str == null || "".equals(str))
			return false;
		// Matches optional digits, at most one dot and optional digits: "116.4" and "5." pass,
		// while "-1.5" and "1.2.3" fail, so negative values are rejected.
		Pattern pattern = Pattern.compile("[0-9]*(\\.?)[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 两点间距离
	 */
	public static double getDistance(double longt1, double lat1, double longt2,
			double lat2) {
		double x, y, out;
		// Flat approximation in which the longitude difference is scaled by the cosine of the mean
		// latitude. For example, two points one degree of latitude apart on one meridian give x =
		// 0 and y = PI*Radius/180 ≈ 111199.
		x = (longt2 - longt1) * PI * Radius
				* Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
		y = (lat2 - lat1) * PI * Radius / 180;
		out = Math.hypot(x, y);// 斜边
		return out;
	}

	/**
	 * Orders points by ascending latitude and returns 0 for equal latitudes whatever their
	 * longitudes.
	 */
	Comparator<LatLng> comparator = new Comparator<LatLng>() {
		@Override
		public int compare(LatLng o1, LatLng o2) {
			return (o1.latitude < o2.latitude ? -1 : (o1.latitude == o2.latitude ? 0
					: 1));
		}
	};
}
