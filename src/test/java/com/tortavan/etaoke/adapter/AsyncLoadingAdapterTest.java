/*
 * Checks the paging of AsyncLoadingAdapter using an anonymous subclass that reports 20 items,
 * always has more, and records each onLoadMore call as "page/requestSize".
 */
package com.tortavan.etaoke.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncLoadingAdapterTest {

	/** 菜品分页：尾行请求下一页一次，加载中不重复，加载完成后再请求再下一页；关闭后无尾行 */
	@Test
	public void moreRowRequestsEachNextPageOnceWhileLoading() {
		final List<String> requests = new ArrayList<String>();
		AsyncLoadingAdapter adapter = new AsyncLoadingAdapter(RuntimeEnvironment.getApplication()) {
			@Override
			public int getItemCount() {
				return 20;
			}

			@Override
			public boolean hasMore() {
				return true;
			}

			@Override
			public View getMoreView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			protected int onLoadMore(int page, int requestSize) {
				requests.add(page + "/" + requestSize);
				return 0;
			}

			@Override
			protected View getItemView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		};

		// The count is the item count plus one trailing "more" row: 20 + 1 = 21.
		assertEquals(21, adapter.getCount());
		adapter.getView(0, null, null);
		// Showing position 20, the more row, requests page 2 of size 20. Showing it again while
		// loading adds nothing, and the current page becomes 2.
		adapter.getView(20, null, null);
		adapter.getView(20, null, null);
		assertEquals("[2/20]", requests.toString());
		assertEquals(2, adapter.getCurrentPage());

		// Only after the loading flag is cleared does the more row request the next page, page 3.
		adapter.setLoading(false);
		adapter.getView(20, null, null);
		assertEquals("[2/20, 3/20]", requests.toString());

		adapter.setMoreEnabled(false);
		// With "more" disabled, the trailing row is dropped and the count is the 20 items.
		assertEquals(20, adapter.getCount());
	}
}
