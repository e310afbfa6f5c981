/*
 * Static explanation page for the finance statistics: it sets a title and inflates a fixed layout,
 * with no data requests.
 */
package com.tortavan.etaoke.activity;

import android.os.Bundle;
import android.view.View;

import com.tortavan.etaoke.R;

/**
 * 财务统计说明：静态文字页，由财务统计页标题栏右侧进入
 */
public class FinanceStatisticIntroActivity extends TitleBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.text_intro);
	}

	@Override
	public View createContentView() {
		return inflate(R.layout.activity_finance_statistic_intro);
	}
}
