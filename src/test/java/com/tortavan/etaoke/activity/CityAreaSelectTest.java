/*
 * Opens the province, city and area picker by explicit intent and taps rows in its three lists.
 * The test checks the combined text shown on screen, then the result bundle returned when OK is
 * pressed. Rows are built with getView and clicked through performItemClick, so each list's item
 * listener runs as it would on a tap.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking a province, city and area from the bundled region database. */
@RunWith(RobolectricTestRunner.class)
public class CityAreaSelectTest {

	@Test
	public void aProvinceCityAndAreaArePickedFromTheLists() {
		Intent intent = new Intent().setClassName(app(), CityAreaSelectDialogActivity.class.getName());
		// Resolving the intent proves the picker is declared in the manifest.
		assertEquals(CityAreaSelectDialogActivity.class.getName(),
				app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		CityAreaSelectDialogActivity picker = AppRun.start(CityAreaSelectDialogActivity.class, intent);
		ListView provinces = (ListView) picker.findViewById(R.id.area_sheng_listview);
		ListView cities = (ListView) picker.findViewById(R.id.area_city_listview);
		ListView areas = (ListView) picker.findViewById(R.id.area_city_type_listview);
		// The region database gives four provinces at the top level.
		assertEquals(4, provinces.getAdapter().getCount());
		assertEquals("北京市", name(provinces, 0)); // the pinned provinces come first
		// a row shows the region's name, not its internal id
		assertEquals(View.GONE, provinces.getAdapter().getView(0, null, provinces).findViewById(R.id.area_id).getVisibility());

		click(provinces, 2); // 广东省
		assertEquals(2, cities.getAdapter().getCount());
		click(cities, 1); // 深圳市
		// Picks the first area of the city, whose name and code the asserts below expect.
		click(areas, 0);
		assertEquals("广东省 深圳市 南山区", ((TextView) picker.findViewById(R.id.city_area_show)).getText().toString());

		picker.findViewById(R.id.ok).performClick();
		assertTrue(picker.isFinishing());
		// The result code is 1, not Activity.RESULT_OK, which is -1.
		assertEquals(1, shadowOf(picker).getResultCode());
		Bundle area = shadowOf(picker).getResultIntent().getBundleExtra("areacode");
		// The bundle carries the area's region code and its names joined without spaces, unlike
		// the shown text, which has spaces.
		assertEquals("440305", area.getString("region_code"));
		assertEquals("广东省深圳市南山区", area.getString("cityarea"));
	}

	private static String name(ListView list, int position) {
		// A null convertView makes the adapter build a new row each time.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.area_item)).getText().toString();
	}

	private static void click(ListView list, int position) {
		// Passes a new row as the clicked view and 0 as the id; only the position selects the
		// region.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}
}
