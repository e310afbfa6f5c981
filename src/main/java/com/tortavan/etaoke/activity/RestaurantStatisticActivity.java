/*
 * Shows the restaurant statistics menu and opens one of three statistic screens on tap. The
 * employee screen is started for a result so that a RESULT_OK reply closes this menu too. The
 * other two screens are started without waiting for a result.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortavan.etaoke.R;

/**
 * 餐厅统计入口：营业统计、财务统计、员工业绩三项
 */
public class RestaurantStatisticActivity extends TitleBarActivity implements View.OnClickListener {

	/**
	 * Tags the employee statistic launch; onActivityResult matches on it so that results from any
	 * other launch leave this page open.
	 */
	private static final int REQUEST_EMPLOYEE_STATISTIC = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.text_restaurant_statistic);
	}

	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.activity_restaurant_statistic);
		contentView.findViewById(R.id.ll_statistic).setOnClickListener(this);
		contentView.findViewById(R.id.ll_finance_statistic).setOnClickListener(this);
		contentView.findViewById(R.id.ll_employee_statistic).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_statistic:
			startActivity(new Intent(this, SupplierStatisticsActivity.class));
			break;
		case R.id.ll_finance_statistic:
			startActivity(new Intent(this, SupplierFinanceStatistic.class));
			break;
		case R.id.ll_employee_statistic:
			startActivityForResult(new Intent(this, EmployeeStatisticActivity.class),
					REQUEST_EMPLOYEE_STATISTIC);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 员工业绩页去添加员工时返回RESULT_OK，此时统计入口一并关闭
		if (requestCode == REQUEST_EMPLOYEE_STATISTIC && resultCode == RESULT_OK) {
			finish();
		}
	}
}
