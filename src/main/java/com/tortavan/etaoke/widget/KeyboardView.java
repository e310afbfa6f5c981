/*
 * Builds an on-screen keyboard with a letter page and a digit page as two stacked vertical
 * layouts, with one visible at a time. init creates one horizontal row per row of englishKeys and
 * numbers. It adds an ImageView for "back" and an inflated TextView for every other key. The "123"
 * and "abc" keys switch pages inside this view. Other keys, including back as KEY_BACK, go to the
 * listener set through setOnKeyClickLinstener, and those taps do nothing while no listener is set.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.ViewUtils;

public class KeyboardView extends LinearLayout {

	/**
	 * Letter page rows of 10, 9 and 9 keys; "123" switches to digits and "back" becomes the delete
	 * icon.
	 */
	private String[][] englishKeys = {
			{ "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" },
			{ "A", "S", "D", "F", "G", "H", "J", "K", "L" },
			{ "123", "Z", "X", "C", "V", "B", "N", "M", "back" } };

	/**
	 * Digit pad of four rows of three; "abc" returns to the letter page.
	 */
	private String[][] numbers = { { "1", "2", "3" }, { "4", "5", "6" },
			{ "7", "8", "9" }, { "abc", "0", "back" } };

	public static final String KEY_EN = "abc";
	public static final String KEY_NUMBER = "123";
	public static final String KEY_BACK = "back";

	private LinearLayout enLayout;
	private LinearLayout numberLayout;

	private LayoutInflater inflater;

	/** 内边距 */
	private int padding = 0;

	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	/**
	 * A zero width with weight lets the keys share a row; init replaces this with a fixed key
	 * height.
	 */
	private LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
			0, LayoutParams.WRAP_CONTENT);

	private OnKeyClickLinstener onKeyClickLinstener;

	public KeyboardView(Context context) {
		super(context);
		init(context);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		// One LayoutParams instance is shared by all keys. Weight 1 with zero width splits a row
		// evenly, so each of the ten top-row letters gets a tenth of the width.
		keyParams = new LinearLayout.LayoutParams(0,
				context.getResources().getDimensionPixelSize(
						R.dimen.keyboard_key_height));
		keyParams.weight = 1;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/** 获取内边距 */
		padding = context.getResources().getDimensionPixelSize(
				R.dimen.keyboard_padding);

		enLayout = new LinearLayout(getContext());
		enLayout.setLayoutParams(layoutParams);
		// Sides get padding, and top and bottom get padding plus half of it with integer division;
		// a padding of 8 gives 12.
		enLayout.setPadding(padding, padding + padding / 2, padding, padding
				+ padding / 2);
		enLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout childLayout;

		for (int i = 0; i < englishKeys.length; i++) {

			childLayout = new LinearLayout(context);
			childLayout.setOrientation(LinearLayout.HORIZONTAL);
			childLayout.setPadding(0, padding, 0, padding);
			enLayout.addView(childLayout);

			// This replaces the vertical padding set above. The nine-key middle row is inset from
			// the sides relative to the ten-key top row and loses its vertical padding.
			if (i == 1) {
				childLayout.setPadding(padding, 0, padding, 0);
			}

			for (int j = 0; j < englishKeys[i].length; j++) {

				// 退格删除
				if ("back".equals(englishKeys[i][j])) {
					ImageView imgView = new ImageView(context);
					imgView.setLayoutParams(keyParams);
					imgView.setScaleType(ImageView.ScaleType.CENTER);

					Drawable drawable = ViewUtils.getSelectorDrawable(context,
							R.drawable.shanchu_btn_nor,
							R.drawable.shanchu_btn_down);
					imgView.setImageDrawable(drawable);
					imgView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (onKeyClickLinstener != null) {
								onKeyClickLinstener
										.onKeyClcik(KeyboardView.KEY_BACK);
							}
						}
					});
					childLayout.addView(imgView);

				} else {

					TextView textView = (TextView) inflater.inflate(
							R.layout.view_keyboard_key_en, null);
					textView.setLayoutParams(keyParams);
					textView.setText(englishKeys[i][j]);

					// The "123" switch key gets the keyboard_en colour so it stands apart from the
					// letters.
					if (KEY_NUMBER.equals(englishKeys[i][j])) {
						textView.setTextColor(context.getResources().getColor(
								R.color.keyboard_en));
					}

					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The label of the tapped view is the value reported, so key text and
							// key value are the same string.
							String key = ((TextView) v).getText().toString();
							if (KeyboardView.KEY_NUMBER.equals(key)) {
								showNumberKeyBoard();
							} else {
								if (onKeyClickLinstener != null) {
									onKeyClickLinstener.onKeyClcik(key);
								}
							}
						}
					});

					childLayout.addView(textView);
				}
			}
		}

		numberLayout = new LinearLayout(getContext());
		numberLayout.setLayoutParams(layoutParams);
		// The digit page gets twice the padding at top and bottom, and its rows add no padding of
		// their own.
		numberLayout.setPadding(padding, padding + padding, padding, padding
				+ padding);
		numberLayout.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < numbers.length; i++) {

			childLayout = new LinearLayout(context);
			childLayout.setOrientation(LinearLayout.HORIZONTAL);
			numberLayout.addView(childLayout);

			for (int j = 0; j < numbers[i].length; j++) {

				// 退格删除
				if ("back".equals(numbers[i][j])) {
					ImageView imgView = new ImageView(context);
					imgView.setLayoutParams(keyParams);
					imgView.setScaleType(ImageView.ScaleType.CENTER);
					imgView.setImageResource(R.drawable.shanchu_btn_down);
					imgView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (onKeyClickLinstener != null) {
								onKeyClickLinstener
										.onKeyClcik(KeyboardView.KEY_BACK);
							}
						}
					});
					childLayout.addView(imgView);

				} else {

					TextView textView = (TextView) inflater.inflate(
							R.layout.view_keyboard_key_en, null);
					textView.setLayoutParams(keyParams);
					textView.setText(numbers[i][j]);

					if (KEY_EN.equals(numbers[i][j])) {
						textView.setTextColor(context.getResources().getColor(
								R.color.keyboard_en));
					}

					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String key = ((TextView) v).getText().toString();
							if (KeyboardView.KEY_EN.equals(key)) {
								showEnKeyBoard();
							} else {
								if (onKeyClickLinstener != null) {
									onKeyClickLinstener.onKeyClcik(key);
								}
							}
						}
					});

					childLayout.addView(textView);
				}
			}
		}

		// The letter page starts visible. Both pages are added to the view, and visibility alone
		// chooses which one shows.
		showEnKeyBoard();

		addView(enLayout);
		addView(numberLayout);
	}

	public void showEnKeyBoard() {
		numberLayout.setVisibility(View.GONE);
		enLayout.setVisibility(View.VISIBLE);
	}

	public void showNumberKeyBoard() {
		numberLayout.setVisibility(View.VISIBLE);
		enLayout.setVisibility(View.GONE);
	}

	public OnKeyClickLinstener getOnKeyClickLinstener() {
		return onKeyClickLinstener;
	}

	public void setOnKeyClickLinstener(OnKeyClickLinstener onKeyClickLinstener) {
		this.onKeyClickLinstener = onKeyClickLinstener;
	}

	/**
	 * Key点击事件接口
	 */

	public interface OnKeyClickLinstener {
		public void onKeyClcik(String key);
	}
}
