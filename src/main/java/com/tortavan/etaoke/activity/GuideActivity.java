/*
 * First-run guide: builds one text page per entry in GUIDE_PAGES, hands the pages to a
 * ViewGuideAdapter inside a ViewPager, and shows the enter button only while the last page is
 * selected. The adapter also receives the stored preferences and the root view.
 */
package com.tortavan.etaoke.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.ViewGuideAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：左右滑动的介绍页，最后一页显示进入按钮（由ViewGuideAdapter处理跳转）
 */
public class GuideActivity extends TortavanBaseActivity {

	private static final int[] GUIDE_PAGES = { R.string.guide_page_1, R.string.guide_page_2,
			R.string.guide_page_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = inflate(R.layout.activity_guide);
		setContentView(contentView);

		List<View> views = new ArrayList<View>();
		for (int textId : GUIDE_PAGES) {
			// Each page is a separate inflation, so the same layout yields independent views.
			TextView page = (TextView) inflate(R.layout.item_guide_page);
			page.setText(textId);
			views.add(page);
		}
		final View enterButton = contentView.findViewById(R.id.rl_guide_button);
		ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.vp_guide);
		viewPager.setAdapter(new ViewGuideAdapter(views, this, mDataPref, contentView));
		// 进入按钮只在最后一页显示
		final int lastPage = views.size() - 1;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// onPageSelected is not called for the initial page 0, so the button's starting
				// visibility comes from the layout.
				enterButton.setVisibility(position == lastPage ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Required by the base class; this screen handles no messages itself.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
	}
}
