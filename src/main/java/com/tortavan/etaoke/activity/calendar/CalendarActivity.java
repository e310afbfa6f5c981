/*
 * Shows a scrollable list of months under a year header and returns the chosen date range to the
 * caller through setResult. The list opens on the current month. The adapter tracks the start and
 * end selection and reports scrolling, so the header can show the year. The right button returns
 * the range, with distinct result codes when the single day picked is today or yesterday.
 */
package com.tortavan.etaoke.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.calendar.adapter.CalendarAdapter;

import java.util.Calendar;

public class CalendarActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * RESULT_CANCELED is 0, so these three codes are 9, 10 and 11.
	 */
	public static final int RESULT_IS_NULL = RESULT_CANCELED + 9;

	public static final int RESULT_IS_TODAY = RESULT_CANCELED + 10;

	public static final int RESULT_IS_YESTERDAY = RESULT_CANCELED + 11;

	private TextView calendar_year_tv;
	private ListView month_listview;

	@Override
	protected void onHandleMessage(Message msg) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		initView();
		initValue();
	}

	private void initView() {
		calendar_year_tv = (TextView) findViewById(R.id.calendar_year_tv);
		month_listview = (ListView) findViewById(R.id.month_listview);
	}

	private CalendarAdapter adapter;

	private void initValue() {
		adapter = new CalendarAdapter(this, month_listview);
		adapter.setOnDateChangedListener(new CalendarAdapter.OnDateChangedListener() {
			@Override
			public void onDateChanged(int year, int month) {
				// Only the year from the callback is shown; the month argument is not used.
				calendar_year_tv.setText(String.valueOf(year));
			}
		});
		month_listview.setAdapter(adapter);

		// 定位到当前年月（列表从1970年1月开始）
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		// The row index counts months since January 1970, with Calendar.MONTH zero-based; for
		// example, March 2024 gives 12 * 54 + 2 = 650.
		month_listview.setSelection(12 * (c.get(Calendar.YEAR) - 1970) + month);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn: {
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		case R.id.navigation_right_btn: {
			// With no start date, a toast is shown and the screen stays open without setting a
			// result.
			if (adapter.getStartDateVO() == null) {
				Toast.makeText(this, R.string.caleadra_select_empty_toast,
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("startDate", adapter.getStartDateVO());
			data.putExtra("endDate", adapter.getEndDateVO());
			// A single-day range is matched against today and yesterday by comparing
			// year-month-day strings without zero padding. Calendar.MONTH is zero-based, so a
			// match needs the date object's month to use the same numbering.
			if (adapter.getEndDateVO().equals(adapter.getStartDateVO())) {

				String curDay = new StringBuilder().append(
						adapter.getStartDateVO().getYear()).append("-")
						.append(adapter.getStartDateVO().getMonth()).append("-")
						.append(adapter.getStartDateVO().getDay()).toString();
				Calendar c = Calendar.getInstance();
				String today = new StringBuilder()
						.append(c.get(Calendar.YEAR)).append("-")
						.append(c.get(Calendar.MONTH)).append("-")
						.append(c.get(Calendar.DAY_OF_MONTH)).toString();

				// Subtracting a day rolls over months and years; for example, 1 January 2024
				// becomes 2023-11-31 in this format.
				c.add(Calendar.DATE, -1);
				String yesterday = new StringBuilder()
						.append(c.get(Calendar.YEAR)).append("-")
						.append(c.get(Calendar.MONTH)).append("-")
						.append(c.get(Calendar.DAY_OF_MONTH)).toString();

				if (curDay.equals(today)) {
					setResult(RESULT_IS_TODAY, data);
				} else if (curDay.equals(yesterday)) {
					setResult(RESULT_IS_YESTERDAY, data);
				} else {
					setResult(RESULT_OK, data);
				}
			} else {
				// Multi-day ranges always return RESULT_OK.
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		}
		}
	}
}
