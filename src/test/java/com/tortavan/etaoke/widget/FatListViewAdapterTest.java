/*
 * Checks that FatListViewAdapter flattens sections into one list: an anonymous subclass with
 * sections of 2 and 1 items must give each section's header row followed by its items, and a flat
 * position must map back to a header or a (section, position) item.
 */
package com.tortavan.etaoke.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FatListViewAdapterTest {

	/** 点菜购物车：每组先组头、再组内各项 */
	@Test
	public void eachSectionIsItsHeaderRowThenItsItems() {
		final int[] sizes = { 2, 1 };
		FatListViewAdapter adapter = new FatListViewAdapter() {
			@Override
			public Object getItem(int section, int position) {
				return section + ":" + position;
			}

			@Override
			public long getItemId(int section, int position) {
				return 0;
			}

			@Override
			public int getSectionCount() {
				return sizes.length;
			}

			@Override
			public int getCountForSection(int section) {
				return sizes[section];
			}

			@Override
			public View getItemView(int section, int position, View convertView, ViewGroup parent) {
				return text("item " + section + ":" + position);
			}

			@Override
			public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
				return text("header " + section);
			}
		};

		// 2 + 1 items plus 2 headers gives 5 rows; flat row 2 is section 0's second item, so
		// getItem(2) is "0:1".
		assertEquals(5, adapter.getCount());
		String[] rows = { "header 0", "item 0:0", "item 0:1", "header 1", "item 1:0" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) adapter.getView(i, null, null)).getText().toString());
		}
		assertEquals("0:1", adapter.getItem(2));
		// Row 0 (a header) and row 1 (an item) must differ in view type, which keeps ListView from
		// recycling one kind of row view as the other.
		assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
	}

	private static TextView text(String s) {
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		tv.setText(s);
		return tv;
	}
}
