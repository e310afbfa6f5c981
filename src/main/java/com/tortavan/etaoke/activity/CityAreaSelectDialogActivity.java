/*
 * Lets the user pick a province, a city and an area from a bundled SQLite region table, then
 * returns the chosen region code and names to the caller. onCreate runs initView, which wires the
 * three lists and first copies the database out of assets, and then initData, which opens the
 * database and fills the province, city and area lists. Each time a level is filled, the levels
 * below it default to their first row. Taps cascade downward: a province tap reloads cities and
 * areas, a city tap reloads areas, and an area tap only changes the selection. The fields sheng,
 * city, area and code hold the current choice, are shared by all handlers and are read by the OK
 * button.
 */
package com.tortavan.etaoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.AreaSelectAdapter;
import com.tortavan.etaoke.model.AreaBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CityAreaSelectDialogActivity extends Activity implements OnClickListener
{
	SQLiteDatabase db;
	/**
	 * One cursor field is reused by every query; each loop closes it before the next query
	 * reassigns it.
	 */
	Cursor c;
	ListView areaShengListview;
	ListView areaCityListview;
	ListView areaCityTypeListview;
	AreaSelectAdapter areaShengAdapter;
	AreaSelectAdapter areaCityAdapter;
	AreaSelectAdapter areaAdapter;
	TextView cityAreaShow;
	TextView cancel;
	TextView ok;
	/**
	 * Scratch reference; a new AreaBean is created for each row read, so no two rows share an
	 * instance.
	 */
	AreaBean areaBean;
	String sheng;
	String city;
	String area;
	/**
	 * Region code of the selected area, the lowest level; it is sent back as region_code.
	 */
	String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_area_select_dialog_activity);
		// Stretches the window to full width and height, centered, so the three lists get the
		// whole screen.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		// initView must run first: it copies the database file that initData opens, and it finds
		// the list views that initData gives adapters to.
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session calls, paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView()
	{
		areaShengListview = (ListView)findViewById(R.id.area_sheng_listview);
		areaShengListview.setDivider(null);
		
		areaCityListview = (ListView)findViewById(R.id.area_city_listview);
		areaCityListview.setDivider(null);
		
		areaCityTypeListview = (ListView)findViewById(R.id.area_city_type_listview);
		areaCityTypeListview.setDivider(null);
		
		cityAreaShow = (TextView)findViewById(R.id.city_area_show);
		
		cancel = (TextView)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		ok = (TextView)findViewById(R.id.ok);
		ok.setOnClickListener(this);
		
		areaShengListview.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Province tap: records the province, then rebuilds the city list and, from its
				// first city, the area list, so all three levels stay consistent.
				areaShengAdapter.setSelectIndex(position);
				TextView item = (TextView) view.findViewById(R.id.area_item);
				// Grays the tapped row's own view right away, and notifyDataSetChanged then
				// redraws the list with the new select index.
				item.setTextColor(Color.GRAY);
				areaShengAdapter.notifyDataSetChanged();
				sheng = areaShengAdapter.getAreaBeans().get(position).getAreaName();
				String provinceId = areaShengAdapter.getAreaBeans().get(position).getAreaId();
				// Clearing the bean list and resetting the index to 0 makes the first city of the
				// new province the default.
				areaCityAdapter.getAreaBeans().clear();
				areaCityAdapter.setSelectIndex(0);
				// Cities are rows whose province_id and fid both equal the province id, excluding
				// the province's own row; the id is bound once for each of the three placeholders.
				c = db.rawQuery("select id,code,name from region a where a.id <> ? and a.province_id = ? and fid =?", new String[]{provinceId,provinceId,provinceId});
				while (c.moveToNext()) 
				{
					areaBean = new AreaBean();  
					areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));
					areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
					areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
					areaCityAdapter.AddAreaBean(areaBean);
				}
				areaCityListview.setAdapter(areaCityAdapter);
				// Assumes at least one city row; an empty result makes get(0) throw
				// IndexOutOfBoundsException.
				city = areaCityAdapter.getAreaBeans().get(0).getAreaName();
				
				c.close();
				
				String cityId = areaCityAdapter.getAreaBeans().get(0).getAreaId();
				areaAdapter.getAreaBeans().clear();
				areaAdapter.setSelectIndex(0);
				// Areas are rows whose city_id equals the chosen city's id, excluding that city's
				// own row.
				c = db.rawQuery("select id,code,name from region a where a.id <> ? and a.city_id = ? ", new String[]{cityId,cityId});
				while (c.moveToNext()) 
				{
					areaBean = new AreaBean();  
					areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));
					areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
					areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
					areaAdapter.AddAreaBean(areaBean);
				}
				areaCityTypeListview.setAdapter(areaAdapter);
				area = areaAdapter.getAreaBeans().get(0).getAreaName();
				code = areaAdapter.getAreaBeans().get(0).getAreaCode();
				c.close();
				
				// The label joins the three names with spaces, e.g. "A B C", while the string
				// returned on OK joins them without spaces.
				cityAreaShow.setText(sheng + " " + city + " " + area);
			}
		});
		
		areaCityListview.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// City tap: only the area list is rebuilt, defaulting to its first area; the
				// province stays as it is.
				areaCityAdapter.setSelectIndex(position);
				TextView item = (TextView) view.findViewById(R.id.area_item);
				item.setTextColor(Color.GRAY);
				areaCityAdapter.notifyDataSetChanged();
				city = areaCityAdapter.getAreaBeans().get(position).getAreaName();
				String cityId = areaCityAdapter.getAreaBeans().get(position).getAreaId();
				areaAdapter.getAreaBeans().clear();
				areaAdapter.setSelectIndex(0);
				c = db.rawQuery("select id,code,name from region a where a.id <> ? and a.city_id = ? ", new String[]{cityId,cityId});
				while (c.moveToNext()) 
				{
					areaBean = new AreaBean();  
					areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));
					areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
					areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
					areaAdapter.AddAreaBean(areaBean);
				}
				areaCityTypeListview.setAdapter(areaAdapter);
				area = areaAdapter.getAreaBeans().get(0).getAreaName();
				code = areaAdapter.getAreaBeans().get(0).getAreaCode();
				c.close();
				cityAreaShow.setText(sheng + " " + city + " " + area);
			}
		});
		
		areaCityTypeListview.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Area tap changes only area and code; no query runs.
				areaAdapter.setSelectIndex(position);
				TextView item = (TextView) view.findViewById(R.id.area_item);
				item.setTextColor(Color.GRAY);
				areaAdapter.notifyDataSetChanged();
				code = areaAdapter.getAreaBeans().get(position).getAreaCode();
				area = areaAdapter.getAreaBeans().get(position).getAreaName();
				cityAreaShow.setText(sheng + " " + city + " " + area);
			}
		});
		
		try 
		{
			// Runs before initData, which opens the same file; a failed copy is caught here, so
			// the screen still opens.
			copyDataBase();
		} 
		catch (Exception e)
		{
			e.getMessage();
		}
	}
	
	private final String DB_PATH = "/data/data/com.tortavan.etaoke/databases/";
	private final String DB_NAME = "ChinaCCR.db";

	/**
	 * Copies the bundled ChinaCCR.db asset to the app's database path only when no file is there
	 * yet, so later launches keep the existing copy.
	 */
	private void copyDataBase() throws IOException 
	{
		// where openOrCreateDatabase(DB_NAME) opens it (DB_PATH is that place only for the device's first user)
		String outFileName = getDatabasePath(DB_NAME).getPath();
		File file = new File(outFileName);
		if (!file.exists()) 
		{
			// Opening and closing once creates the databases directory and an empty file, so
			// FileOutputStream has a directory to write into; the copy then overwrites that file.
			SQLiteDatabase mSQLiteDatabase = this.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE, null);
			mSQLiteDatabase.close();
			InputStream myInput = getAssets().open(DB_NAME);
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}
	}
	
	/**
	 * Opens the database and fills all three lists once, starting with the first province and the
	 * first city and area under it; any exception is printed and leaves the lists as far as they
	 * got.
	 */
	private void initData()
	{
		try 
		{
			db = this.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE, null);
			 areaShengAdapter = new AreaSelectAdapter(CityAreaSelectDialogActivity.this);
			 // The three fixed ids are queried one at a time so they are listed first, in this
			 // order; each adds a row only if it exists at depth 2.
			 c = db.rawQuery("select b.id, b.code, b.name from region b where b.depth = 2 and b.id = 13", null);
			 if(c.moveToNext()){
					areaBean = new AreaBean();
					areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));		
					areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
					areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
					areaShengAdapter.AddAreaBean(areaBean);
			 }
			 c.close();
			 c = db.rawQuery("select b.id, b.code, b.name from region b where b.depth = 2 and b.id = 101", null);
			 if(c.moveToNext()){
					areaBean = new AreaBean();
					areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));		
					areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
					areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
					areaShengAdapter.AddAreaBean(areaBean);
			 }
			 c.close();
			 c = db.rawQuery("select b.id, b.code, b.name from region b where b.depth = 2 and b.id = 189", null);
			 if(c.moveToNext()){
					areaBean = new AreaBean();
					areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));		
					areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
					areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
					areaShengAdapter.AddAreaBean(areaBean);
			 }
			 c.close();
			 // All other depth-2 rows follow, in the order the query returns them; the three fixed
			 // ids are excluded so they are not listed twice.
			 c = db.rawQuery("select d.id, d.code, d.name from region d where d.depth = ? and d.id not in (13,101,189)", new String[]{"2"});
			 while (c.moveToNext()) 
			 {
				 areaBean = new AreaBean();     
				 areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));		
				 areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
				 areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
				 areaShengAdapter.AddAreaBean(areaBean);
			 }
			 areaShengListview.setAdapter(areaShengAdapter);
			 // The first province is the default; when the fixed rows exist, it is the one with id
			 // 13.
			 sheng = areaShengAdapter.getAreaBeans().get(0).getAreaName();
			
			 c.close();
			 
			 String provinceId = areaShengAdapter.getAreaBeans().get(0).getAreaId();
			 areaCityAdapter = new AreaSelectAdapter(CityAreaSelectDialogActivity.this);
			 c = db.rawQuery("select id,code,name from region a where a.id <> ? and a.province_id = ? and fid =?", new String[]{provinceId,provinceId,provinceId});
			 while (c.moveToNext()) 
			 {
				areaBean = new AreaBean();  
				areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));
				areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
				areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
				areaCityAdapter.AddAreaBean(areaBean);
			 }
			 areaCityListview.setAdapter(areaCityAdapter);
			 city = areaCityAdapter.getAreaBeans().get(0).getAreaName();
			 
			 c.close();
			 
			 String cityId = areaCityAdapter.getAreaBeans().get(0).getAreaId();
			 areaAdapter = new AreaSelectAdapter(CityAreaSelectDialogActivity.this);
			 c = db.rawQuery("select id,code,name from region a where a.id <> ? and a.city_id = ? ", new String[]{cityId,cityId});
			 while (c.moveToNext()) 
			 {
				areaBean = new AreaBean();  
				areaBean.setAreaId(String.valueOf(c.getInt(c.getColumnIndex("id"))));
				areaBean.setAreaCode(c.getString(c.getColumnIndex("code")));
				areaBean.setAreaName(c.getString(c.getColumnIndex("name")));
				areaAdapter.AddAreaBean(areaBean);
			 }
			 areaCityTypeListview.setAdapter(areaAdapter);
			 area = areaAdapter.getAreaBeans().get(0).getAreaName();
			 code = areaAdapter.getAreaBeans().get(0).getAreaCode();
			 c.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.cancel:
			// Cancel finishes without setResult, so the caller receives RESULT_CANCELED and no
			// data.
			finish();
			break;
		case R.id.ok:
			// OK returns result code 1 with a bundle under the extra "areacode", holding
			// region_code and the concatenated names; e.g. "X", "Y" and "Z" give "XYZ".
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("region_code", code);
			bundle.putString("cityarea", sheng+city+area);
			intent.putExtra("areacode", bundle);
			setResult(1, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// db stays null if initData failed before opening it.
		if(db!=null)
		db.close();
	}
}
