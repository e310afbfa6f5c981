/*
 * Builds Android view trees in code for the settings and main screens. It makes editable rows of
 * time ranges and phone numbers that callers append to a TableLayout, and coloured business tiles
 * for the main grid. It also has drawable, measuring and toast helpers. Each row builder takes a
 * running count, adds one TableRow wired to listener objects supplied by RestaurantInfoActivity or
 * TakeoutBusinessActivity, and returns the count plus one for the caller to keep. The tile
 * builders share createSelector, String2Color, setBusinessImage and createTitlePanel, so the
 * business ID and colour strings in a BusinessData decide each tile's background, icon and
 * caption. The class has no fields, so every result lives only in the returned views and the
 * listeners passed in.
 */
package com.tortavan.etaoke.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.RestaurantInfoActivity;
import com.tortavan.etaoke.activity.TakeoutBusinessActivity;
import com.tortavan.etaoke.model.BusinessData;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.widget.CustomBorderDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewUtils {
	//添加新时间段布局
	public static int addNewTimeLayout(
			Context context,
			int times, 
			TableLayout newTimeLayout,
			String sTime,
			String eTime,
			RestaurantInfoActivity.SendStartTimeListener sListener, 
			RestaurantInfoActivity.SendEndTimeListener eListener,
			RestaurantInfoActivity.TimeDelListener dListener) {
		// Builds one row of start-time cell, end-time cell and delete icon, and appends it to
		// newTimeLayout. The result is times plus one (2 in gives 3 out), so the caller must store
		// it to keep its row count; here the count is not used for anything else.
		++times;
		
		TableRow tableRow = new TableRow(context);
		TableLayout.LayoutParams tableLayout = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		// TableLayout.LayoutParams are used because the row's parent is the TableLayout; the top
		// margin of 10, passed through dip2px, spaces this row below the previous one.
		tableLayout.setMargins(0, TortavanBaseActivity.dip2px(context, 10), 0, 0);
		tableRow.setLayoutParams(tableLayout);
		
    	// One dimension resource sets the height of both time cells so the pair line up in the
    	// row.
    	int height = context.getResources().getDimensionPixelSize(R.dimen.takeout_setting_edittext_height);

		// 添加开始时间
		LinearLayout startTimeLayout = new LinearLayout(context);
		TableRow.LayoutParams startTimeLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, height);
		startTimeLayout.setLayoutParams(startTimeLayoutParams);
		startTimeLayout.setBackgroundResource(R.drawable.btn_grey_style);
		startTimeLayout.setGravity(Gravity.CENTER_VERTICAL);
		startTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
		startTimeLayout.setPadding(0, TortavanBaseActivity.dip2px(context, 5), 0, TortavanBaseActivity.dip2px(context, 5));
		
		// 开始时间
		TextView startTimeTV = new TextView(context);
		startTimeTV.setHint(context.getResources().getString(R.string.takeout_start_time));
		startTimeTV.setTextAppearance(context, R.style.time_font_style);
		// A null, empty or whitespace-only sTime leaves the hint showing; otherwise the untrimmed
		// string is shown.
		if(sTime != null && !"".equals(sTime.trim()))
			startTimeTV.setText(sTime);
		
        int sLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.layout_marign_left);
		startTimeTV.setPadding(sLeftPadding, 0, 0, 0);
		
		ImageView startTimeIV = new ImageView(context);
		startTimeIV.setImageResource(R.drawable.ic_dropdown_arrow_normal);
		
		// The whole cell, not just its text, takes the click. setData hands sListener this row's
		// TextView; if one listener object is shared by several rows, each call passes it the
		// newest row's view.
		startTimeLayout.setOnClickListener(sListener);
		sListener.setData(startTimeTV);
		
		// A horizontal LinearLayout lays children out in the order they are added, so the dropdown
		// arrow sits to the right of the time text.
		startTimeLayout.addView(startTimeTV);
		startTimeLayout.addView(startTimeIV);
		
		// 添加结束时间
		LinearLayout endTimeLayout = new LinearLayout(context);
		TableRow.LayoutParams endTimeLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, height);
		// The left margin of 5 through dip2px separates the end cell from the start cell; the
		// start cell has none because it is the first column.
		endTimeLayoutParams.setMargins(TortavanBaseActivity.dip2px(context, 5), 0, 0, 0);
		endTimeLayout.setLayoutParams(endTimeLayoutParams);
		endTimeLayout.setBackgroundResource(R.drawable.btn_grey_style);
		endTimeLayout.setGravity(Gravity.CENTER_VERTICAL);
		endTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
		endTimeLayout.setPadding(0, 
				TortavanBaseActivity.dip2px(context, 5), 0, TortavanBaseActivity.dip2px(context, 5));
		
		// 结束时间
		TextView endTimeTV = new TextView(context);
		endTimeTV.setHint(context.getResources().getString(R.string.takeout_dispatch_end_time));
		endTimeTV.setTextAppearance(context, R.style.time_font_style);
		// The end text is inset by 20 through dip2px, while the start text uses the
		// layout_marign_left dimension, so the two insets can differ.
		endTimeTV.setPadding(TortavanBaseActivity.dip2px(context, 20), 0, 0 , 0);
		if(eTime != null && !"".equals(eTime.trim()))
			endTimeTV.setText(eTime);
		
		ImageView endTimeIV = new ImageView(context);
		endTimeIV.setImageResource(R.drawable.ic_dropdown_arrow_normal);
		
		endTimeLayout.setOnClickListener(eListener);
		// eListener gets the end-time TextView the same way sListener got the start one.
		eListener.setData(endTimeTV);
		
		endTimeLayout.addView(endTimeTV);
		endTimeLayout.addView(endTimeIV);
		
		// 删除图标
		ImageView delIV = new ImageView(context);
		TableRow.LayoutParams numLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// CENTER gravity inside the TableRow cell centres the wrap-content delete icon against the
		// taller fixed-height time cells.
		numLayoutParams.gravity = Gravity.CENTER;
		numLayoutParams.setMargins(TortavanBaseActivity.dip2px(context, 5), 0, 0, 0);
		delIV.setLayoutParams(numLayoutParams);
		delIV.setBackgroundResource(R.drawable.bg_white_content_normal);
		delIV.setImageResource(R.drawable.btn_deletion_style);
		
		delIV.setOnClickListener(dListener);
		// The delete listener is given the whole TableRow rather than the icon, so whatever it
		// does acts on the complete row.
		dListener.setData(tableRow);
		
		tableRow.addView(startTimeLayout);
		tableRow.addView(endTimeLayout);
		tableRow.addView(delIV);
		
		// 将布局加入tablelayout中
		newTimeLayout.addView(tableRow);
	
		return times;
	}	
	
	
	
	//添加新派送号码布局
	public static int addNewDispatchLayout(final Context context, 
			int times, 
			TableLayout newRestaurantPhoneLayout,
			String phone,
			RestaurantInfoActivity.DelListener dListener) {
		// Builds one row holding a phone-number field inside a bordered box plus a delete icon,
		// and appends it to the given table. The return value is times plus one; times is not
		// otherwise used here.
		++times;
		
		TableRow tableRow = new TableRow(context);
		
		LinearLayout addressLayout = new LinearLayout(context);
		// The box draws the border, not the EditText: the field's own background is cleared below,
		// and the focus listener swaps the box between its normal and focus drawables.
		addressLayout.setBackgroundResource(R.drawable.bg_edit_content_normal);
		addressLayout.setGravity(Gravity.CENTER);
		addressLayout.setOrientation(LinearLayout.HORIZONTAL);		
		
    	int height = context.getResources().getDimensionPixelSize(R.dimen.takeout_setting_edittext_height);
		// Unlike the time rows, the top margin of 10 sits on the box's cell parameters rather than
		// on the TableRow itself.
		TableRow.LayoutParams addressLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, height);
		addressLayoutParams.setMargins(0, TortavanBaseActivity.dip2px(context, 10), 0, 0);
		addressLayout.setLayoutParams(addressLayoutParams);
		
		// 号码输入栏
		final EditText addressET = new EditText(context);
		LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				height);
		
        int etLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.layout_marign_left);
        int etRightPadding = context.getResources().getDimensionPixelSize(R.dimen.layout_marign_right);
		// The two layout_marign dimensions inset the text from the left and right edges of the
		// box.
		etParams.setMargins(etLeftPadding, 0, etRightPadding, 0);
		addressET.setLayoutParams(etParams);
		addressET.setTextAppearance(context, R.style.new_font_style);
		addressET.setBackgroundResource(0);
		addressET.setGravity(Gravity.CENTER_VERTICAL);
		addressET.setPadding(0, TortavanBaseActivity.dip2px(context, 10)
				, 0, TortavanBaseActivity.dip2px(context, 10));
		addressET.setHint(context.getResources().getString(R.string.enter_supplier_phone));
		addressET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		// TYPE_CLASS_PHONE asks the input method for a phone-number keyboard.
		addressET.setInputType(InputType.TYPE_CLASS_PHONE);
		
		// A null phone leaves the field empty with the hint showing.
		if(phone != null) {
			addressET.setText(phone);
		}
		
		// setFilters replaces the whole filter array, so from here on new input is capped at 15
		// characters, not the 20 set earlier. The caller's phone text was already set before this
		// replacement.
		addressET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
				         
		// On focus the box switches to the focus background and the caret moves to the end of the
		// existing text, so typing appends. The length guard skips setSelection when the field is
		// empty. Losing focus restores the normal background.
		addressET.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	addressLayout.setBackgroundResource(R.drawable.bg_edittext_focus);
                	if(addressET.getText().length() > 0)
                	addressET.setSelection(addressET.getText().length());
                } else {
                	addressLayout.setBackgroundResource(R.drawable.bg_edit_content_normal);
                }
            }
       
        });				
		
		addressLayout.addView(addressET);
		
		// 删除图标
		ImageView delIV = new ImageView(context);
		TableRow.LayoutParams numLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		numLayoutParams.gravity = Gravity.CENTER;
		// The icon also gets a top margin of 5, alongside the box's top margin of 10, so it does
		// not sit flush with the top of the row.
		numLayoutParams.setMargins(TortavanBaseActivity.dip2px(context, 5), TortavanBaseActivity.dip2px(context, 5),
				0, 0);
		delIV.setLayoutParams(numLayoutParams);
		delIV.setBackgroundResource(R.drawable.bg_white_content_normal);
		delIV.setImageResource(R.drawable.btn_deletion_style);
		
		delIV.setOnClickListener(dListener);
		// As in the time rows, the delete listener receives the whole TableRow.
		dListener.setData(tableRow);
		
		tableRow.addView(addressLayout);
		tableRow.addView(delIV);
		
		// 将布局加入newRestaurantPhoneLayout中
		newRestaurantPhoneLayout.addView(tableRow);
		
		return times;
	}
	
	//添加新外卖时间段布局
	public static int addNewTakeoutDispatchLayout(
			Context context,
			int times, 
			TableLayout newDispatchTimeLayout,
			String startTime,
			String endTime,
			final TakeoutBusinessActivity.TakeoutSendStartTimeListener tListener, 
			TakeoutBusinessActivity.TakeoutSendEndTimeListener eListener,
			TakeoutBusinessActivity.TakeoutDelListener dListener) {
		// Takeout version of the time row. Unlike addNewTimeLayout, it tags both text views with
		// the incremented count: times 2 in gives tags "startTime3" and "endTime3" and a return
		// value of 3.
		++times;
		
		TableRow tableRow = new TableRow(context);
		TableLayout.LayoutParams tableLayout = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		tableLayout.setMargins(0, TortavanBaseActivity.dip2px(context, 10), 0, 0);
		tableRow.setLayoutParams(tableLayout);
		
		// 添加开始时间
		LinearLayout startTimeLayout = new LinearLayout(context);
    	// The same height dimension is used for the start and end cells.
    	int height = context.getResources().getDimensionPixelSize(R.dimen.takeout_setting_edittext_height);

		TableRow.LayoutParams startTimeLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, height);
		startTimeLayout.setLayoutParams(startTimeLayoutParams);
		startTimeLayout.setBackgroundResource(R.drawable.btn_grey_style);
		startTimeLayout.setGravity(Gravity.CENTER_VERTICAL);
		startTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
		startTimeLayout.setPadding(0, TortavanBaseActivity.dip2px(context, 5), 0, TortavanBaseActivity.dip2px(context, 5));

		// 开始时间
		TextView startTimeTV = new TextView(context);
		startTimeTV.setHint(context.getString(R.string.takeout_dispatch_start_time));
		startTimeTV.setTextAppearance(context, R.style.takeout_font_style);
		// Only null and the exact empty string are checked, with no trim, so any other string
		// replaces the hint.
		if(startTime != null && !"".equals(startTime))
			startTimeTV.setText(startTime);
		// The tag uses the count after incrementing, so a first call with times 0 tags
		// "startTime1". A tag lookup such as findViewWithTag can then reach this view by that
		// string.
		startTimeTV.setTag("startTime" + times);
		
        int sLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.layout_marign_left);
		startTimeTV.setPadding(sLeftPadding, 0, 0, 0);
		
		ImageView startTimeIV = new ImageView(context);
		startTimeIV.setImageResource(R.drawable.ic_dropdown_arrow_normal);
		
		startTimeLayout.setOnClickListener(tListener);
		// setData hands tListener this row's start TextView, in the same way as sListener in
		// addNewTimeLayout.
		tListener.setData(startTimeTV);
		
		startTimeLayout.addView(startTimeTV);
		startTimeLayout.addView(startTimeIV);
		
		// 添加结束时间
		LinearLayout endTimeLayout = new LinearLayout(context);
		TableRow.LayoutParams endTimeLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, height);
		endTimeLayoutParams.setMargins(TortavanBaseActivity.dip2px(context, 5), 0, 0, 0);
		endTimeLayout.setLayoutParams(endTimeLayoutParams);
		endTimeLayout.setBackgroundResource(R.drawable.btn_grey_style);
		endTimeLayout.setGravity(Gravity.CENTER_VERTICAL);
		endTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
		endTimeLayout.setPadding(0, 
				TortavanBaseActivity.dip2px(context, 5), 0, TortavanBaseActivity.dip2px(context, 5));
		
		// 结束时间
		TextView endTimeTV = new TextView(context);
		endTimeTV.setHint(context.getString(R.string.takeout_dispatch_end_time));
		endTimeTV.setTextAppearance(context, R.style.takeout_font_style);
		if(endTime != null && !"".equals(endTime))
			endTimeTV.setText(endTime);
		// The end tag carries the same number as the start tag, so the two texts of one row can be
		// paired by suffix.
		endTimeTV.setTag("endTime" + times);
		
		endTimeTV.setPadding(TortavanBaseActivity.dip2px(context, 20), 0, 0 , 0);
		
		ImageView endTimeIV = new ImageView(context);
		endTimeIV.setImageResource(R.drawable.ic_dropdown_arrow_normal);
		
		endTimeLayout.setOnClickListener(eListener);
		eListener.setData(endTimeTV);
				
		endTimeLayout.addView(endTimeTV);
		endTimeLayout.addView(endTimeIV);
		
		// 删除图标
		ImageView delIV = new ImageView(context);
		TableRow.LayoutParams numLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// The delete drawable is set as the view's background rather than its image, with no white
		// backing. With WRAP_CONTENT, the view's size therefore comes from that drawable's
		// intrinsic size.
		numLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		numLayoutParams.setMargins(TortavanBaseActivity.dip2px(context, 5), 0, 0, 0);
		delIV.setLayoutParams(numLayoutParams);
		delIV.setBackgroundResource(R.drawable.btn_deletion_style);
		delIV.setOnClickListener(dListener);
		dListener.setData(tableRow);
		
		tableRow.addView(startTimeLayout);
		tableRow.addView(endTimeLayout);
		tableRow.addView(delIV);
		
		// 将布局加入newDispatchTimeLayout中
		newDispatchTimeLayout.addView(tableRow);
		
		return times;
	}
	
	public static LinearLayout adjustHorizontalLayout(Context context, 
			boolean basicLayout, 
			boolean isSpanLayout, 
			BusinessData businessData, 
			ImageLoader mImageLoader,
			MainActivity.BusinessListener mBusinessListener,
			int businessLayoutHeight,
			DataPref mDataPref) {
		
		// Builds one tile with the caption panel on the left and the icon plus count badge on the
		// right. A null businessData gives back a bare LinearLayout with no parameters or
		// children. With basicLayout false the tile gets full-width LinearLayout parameters of
		// businessLayoutHeight; with true it becomes a TableRow cell instead.
		LinearLayout subBusinessLayout = new LinearLayout(context);
		if(businessData != null) {
			String color = businessData.getBusinessColor();
			String pressedColor = businessData.getBusinessSelectedColor();
			
		   if(!basicLayout) {
				LinearLayout.LayoutParams subBusinessParams = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.MATCH_PARENT, businessLayoutHeight);
				
				 // The coloured selector is set only when both colour strings are non-null;
				 // String2Color then replaces a blank string with its default colour.
				 if(color != null && pressedColor != null) {
					 StateListDrawable colorBg = createSelector(context, 
							 String2Color(color), 
							 String2Color(pressedColor), 
							 subBusinessLayout);
					 subBusinessLayout.setBackgroundDrawable(colorBg);
				}
			
				// The margins of 5 are raw pixels, not passed through dip2px like the row
				// builders' margins.
				subBusinessParams.setMargins(5, 5, 5, 5);
				subBusinessLayout.setLayoutParams(subBusinessParams);
			} else {
				// In a TableRow the cell width is given as 1 and the height is
				// businessLayoutHeight.
				TableRow.LayoutParams subBusinessParams = new TableRow.LayoutParams(
		                1, businessLayoutHeight);
				
				if(isSpanLayout) {
					// span 2 makes this tile occupy two table columns instead of one.
					subBusinessParams.span = 2;
				}
				
				if(color != null && pressedColor != null) {
					 StateListDrawable colorBg = createSelector(context, 
							 String2Color(color), 
							 String2Color(pressedColor), 
							 subBusinessLayout);
					subBusinessLayout.setBackgroundDrawable(colorBg);
				}
				
			    subBusinessParams.setMargins(5, 5, 5, 5);
				subBusinessLayout.setLayoutParams(subBusinessParams);
			}
			
			subBusinessLayout.setOrientation(LinearLayout.HORIZONTAL);
			subBusinessLayout.setGravity(Gravity.CENTER);
			subBusinessLayout.setOnClickListener(mBusinessListener);
			// The listener receives both the business ID and the whole BusinessData. If one
			// listener object serves several tiles, each call passes it this tile's data.
			mBusinessListener.setData(businessData.getBusinessID());
			mBusinessListener.setBusinessData(businessData);
			
			FrameLayout imageLayout = new FrameLayout(context);
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		   imageLayout.setLayoutParams(imageLayoutParams);
			
		    ImageView businessImage = new ImageView(context);
		    FrameLayout.LayoutParams businessImageLayoutParams = new FrameLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    // The side margins around the icon apply only when getIsWeipos is false; on Weipos the
		    // icon has no extra margin.
		    if(!mDataPref.getIsWeipos()) {
		    	businessImageLayoutParams.rightMargin = 20;
		    	businessImageLayoutParams.leftMargin = 10;
		    }
		    businessImage.setLayoutParams(businessImageLayoutParams);
		    // isBig false selects the small icon set in setBusinessImage.
		    setBusinessImage(businessImage, businessData, false);
		    	
		    TextView numTV = new TextView(context);
			FrameLayout.LayoutParams numLayoutParams = new FrameLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   numLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		   numTV.setLayoutParams(numLayoutParams);
		   // The badge's tag is the business ID, so a tag search by that ID finds this tile's
		   // count badge.
		   numTV.setTag(businessData.getBusinessID());
		   numTV.setTextColor(context.getResources().getColor(R.color.white));
		   numTV.setBackgroundResource(R.drawable.ic_business_num_circle_normal);
		   numTV.setGravity(Gravity.CENTER);
		   // getDimension returns the resource in pixels, while setTextSize takes scaled pixels by
		   // default, so the value is passed through px2dip first. The same step sizes the caption
		   // texts.
		   float numSize = context
					.getResources()
					.getDimension(
							R.dimen.font_small_size);
			numTV.setTextSize(TortavanBaseActivity.px2dip(context, numSize));
		   
		   imageLayout.addView(businessImage);
		   imageLayout.addView(numTV);
		
		   // The panel is added before the image, so in this horizontal tile the caption is on the
		   // left. VERTICAL is passed so createTitlePanel's right-margin rule can apply.
		   subBusinessLayout.addView(createTitlePanel(context, 
				   businessData, 
				   mDataPref, 
				   Gravity.LEFT,
				   LinearLayout.VERTICAL));
		   subBusinessLayout.addView(imageLayout);
		
		}
		
		return subBusinessLayout;
	}
	
	@SuppressLint("NewApi")
	public static LinearLayout createTitlePanel(Context context, 
			BusinessData businessData, 
			DataPref mDataPref,
			int gravity,
			int origientation) {
		// Returns a vertical panel with the business name and, only for IDs 1001 and 1003, a
		// second line from R.string.customer_order. origientation picks an alignment mode and is
		// not the panel's own orientation, which is always vertical. The horizontal tile passes
		// VERTICAL and both vertical tiles pass HORIZONTAL.
		LinearLayout mPanel = new LinearLayout(context);
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		if(origientation == LinearLayout.HORIZONTAL)
			panelParams.gravity = Gravity.CENTER_HORIZONTAL;
		mPanel.setOrientation(LinearLayout.VERTICAL);
		
		// 判断是否只分辨率是否小于900
		int[] resolution = SystemUtils.getResolution(context);
		// The right margin is added only in VERTICAL mode, and then only if resolution[1] > 900 or
		// the device is not Weipos. For example, a Weipos device with resolution[1] of 800 gets no
		// margin, while the same device at 1080 does. IDs 1001 and 1003 use the short-title margin
		// dimension.
		if(origientation == LinearLayout.VERTICAL && (resolution[1] > 900 || !mDataPref.getIsWeipos())) {
			// If the screen height is above 900, or not Weipos device, keep the alignment of title and sub-title panel.
			if(businessData.getBusinessID() == 1001 || businessData.getBusinessID() == 1003)
				panelParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.business_panel_short_title_marginRight);
			else
				panelParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.business_panel_title_marginRight);
		}
		
		mPanel.setLayoutParams(panelParams);
		
		TextView businessTitle = new TextView(context);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The title is centred vertically in VERTICAL mode and fully centred otherwise.
		if(origientation == LinearLayout.VERTICAL)
			titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		else
			titleLayoutParams.gravity = Gravity.CENTER;
		businessTitle.setLayoutParams(titleLayoutParams);
		
		String textName = businessData.getBusinessName();
		if(textName != null)
			businessTitle.setText(textName);
		businessTitle.setTextColor(context.getResources().getColor(R.color.white));
		
		float bSize = context
				.getResources()
				.getDimension(
						R.dimen.font_sxlarge_size);
		businessTitle.setTextSize(TortavanBaseActivity.px2dip(context, bSize));
		
		TextView subBusinessTitle = new TextView(context);
		LinearLayout.LayoutParams subTitleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The subtitle is centred when the gravity argument is CENTER or the mode is HORIZONTAL.
		// The horizontal tile passes LEFT with VERTICAL, so it gets CENTER_VERTICAL.
		if(gravity == Gravity.CENTER || origientation == LinearLayout.HORIZONTAL)
			subTitleLayoutParams.gravity = Gravity.CENTER;
		else
			subTitleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		subBusinessTitle.setLayoutParams(subTitleLayoutParams);
		// The gravity argument also aligns the text inside the subtitle view, separately from the
		// view's own placement in the panel.
		subBusinessTitle.setGravity(gravity);
		String subTextName = context.getResources().getString(R.string.customer_order);
		if(subTextName != null)
			subBusinessTitle.setText(subTextName);
		subBusinessTitle.setTextColor(context.getResources().getColor(R.color.white));
		
		float subBSize = context.getResources().getDimension(R.dimen.font_tiny_size);
		subBusinessTitle.setTextSize(TortavanBaseActivity.px2dip(context, subBSize));
		
		mPanel.addView(businessTitle);
		// The subtitle view is always built but is added only for IDs 1001 and 1003; other tiles
		// show only the name.
		if(businessData.getBusinessID() == 1001 || businessData.getBusinessID() == 1003)
			mPanel.addView(subBusinessTitle);
		
		return mPanel;
	}
	
	public static LinearLayout adjustVerticalLayout(Context context, 
			BusinessData businessData, 
			ImageLoader mImageLoader,
			MainActivity.BusinessListener mBusinessListener,
			DataPref mDataPref) {

		// Builds a vertical tile with the icon above the caption, as a TableRow cell of width 1
		// and FILL_PARENT height. A null businessData returns a bare LinearLayout with no
		// parameters or children.
		LinearLayout subBusinessLayout = new LinearLayout(context);
		if(businessData != null) {
			TableRow.LayoutParams subBusinessLayoutParams = new TableRow.LayoutParams(
		                1, TableRow.LayoutParams.FILL_PARENT);
			subBusinessLayoutParams.setMargins(5, 5, 5,  5);
			
			subBusinessLayout.setLayoutParams(subBusinessLayoutParams);
			
			String color = businessData.getBusinessColor();
			String pressedColor = businessData.getBusinessSelectedColor();
			
			// As in the horizontal tile, the selector needs both colour strings to be non-null.
			if(color != null && pressedColor != null) {
				 StateListDrawable colorBg = createSelector(context, 
						 String2Color(color), 
						 String2Color(pressedColor), 
						 subBusinessLayout);
				subBusinessLayout.setBackgroundDrawable(colorBg);
			}
			
			subBusinessLayout.setOrientation(LinearLayout.VERTICAL);
			subBusinessLayout.setGravity(Gravity.CENTER);
			subBusinessLayout.setOnClickListener(mBusinessListener);
			mBusinessListener.setData(businessData.getBusinessID());
			mBusinessListener.setBusinessData(businessData);
			
			FrameLayout imageLayout = new FrameLayout(context);
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   imageLayout.setLayoutParams(imageLayoutParams);
			
		    ImageView businessImage = new ImageView(context);
		    FrameLayout.LayoutParams businessImageLayoutParams = new FrameLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		   businessImageLayoutParams.gravity = Gravity.CENTER;
		   businessImageLayoutParams.rightMargin = 20;
		   businessImageLayoutParams.leftMargin = 20;
		   businessImage.setLayoutParams(businessImageLayoutParams);
		   // This sets a default image that setBusinessImage replaces only for listed IDs, so an
		   // unlisted ID shows the big takeout image.
		   businessImage.setImageResource(R.drawable.img_big_takeout);
		   setBusinessImage(businessImage, businessData, true);
		    	
		   TextView numTV = new TextView(context);
			FrameLayout.LayoutParams numLayoutParams = new FrameLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   numLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		   // A top margin of 10 moves the badge down from the image's top-right corner.
		   numLayoutParams.topMargin = 10;
		   numTV.setLayoutParams(numLayoutParams);
		   numTV.setTag(businessData.getBusinessID());
		   numTV.setTextColor(context.getResources().getColor(R.color.white));
		   numTV.setBackgroundResource(R.drawable.ic_business_num_circle_normal);
		   numTV.setGravity(Gravity.CENTER);
		   float numSize = context
					.getResources()
					.getDimension(
							R.dimen.font_small_size);
		   numTV.setTextSize(TortavanBaseActivity.px2dip(context, numSize));
		   
		   imageLayout.addView(businessImage);
		   imageLayout.addView(numTV);
		   
		   TextView title = new TextView(context);
		   LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   titleLayoutParams.gravity = Gravity.CENTER;
		   titleLayoutParams.topMargin = 20;
		   title.setLayoutParams(titleLayoutParams);
		   String businessName = businessData.getBusinessName();
			if(businessName != null)
				title.setText(businessName);
			title.setTextColor(context.getResources().getColor(R.color.white));
			float sTextSize = context.getResources().getDimension(R.dimen.font_sxlarge_size);
			title.setTextSize(TortavanBaseActivity.px2dip(context, sTextSize));
		
		   subBusinessLayout.addView(imageLayout);
		   // With CENTER_HORIZONTAL and HORIZONTAL, the panel is centred horizontally, the title
		   // and subtitle are centred, and no right margin is added.
		   subBusinessLayout.addView(createTitlePanel(context,
				   businessData, 
				   mDataPref,
				   Gravity.CENTER_HORIZONTAL,
				   LinearLayout.HORIZONTAL));
		}
		
		return subBusinessLayout;
	}
	
	
public static FrameLayout adjustVerticalLayoutCover(Context context, 
			BusinessData businessData, 
			ImageLoader mImageLoader,
			MainActivity.BusinessListener mBusinessListener,
			DataPref mDataPref) {
		
		// Wraps the same vertical tile in a FrameLayout whose foreground is drawn over all its
		// children, tinting the whole tile. The container's cell parameters are set even when
		// businessData is null, in which case it holds an empty LinearLayout.
		FrameLayout mContainerLayout = new FrameLayout(context);
		TableRow.LayoutParams mContainerParams = new TableRow.LayoutParams(
                1, TableRow.LayoutParams.FILL_PARENT);
		mContainerParams.setMargins(5, 5, 5,  5);
		mContainerLayout.setLayoutParams(mContainerParams);
		// colorId holds a resolved ARGB colour value, not a resource ID.
		int colorId = context.getResources().getColor(R.color.transparent_white);
		ColorDrawable colorDrawable = new ColorDrawable(colorId);
		
		mContainerLayout.setForeground(colorDrawable);
		
		LinearLayout subBusinessLayout = new LinearLayout(context);
		if(businessData != null) {
			// The inner tile fills the container, so the foreground tint covers exactly the tile's
			// area.
			LinearLayout.LayoutParams subBusinessLayoutParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			subBusinessLayout.setLayoutParams(subBusinessLayoutParams);
			
			String color = businessData.getBusinessColor();
			String pressedColor = businessData.getBusinessSelectedColor();
			
			if(color != null && pressedColor != null) {
				 StateListDrawable colorBg = createSelector(context, 
						 String2Color(color), 
						 String2Color(pressedColor), 
						 subBusinessLayout);
				subBusinessLayout.setBackgroundDrawable(colorBg);
			}
			
			subBusinessLayout.setOrientation(LinearLayout.VERTICAL);
			subBusinessLayout.setGravity(Gravity.CENTER);
			subBusinessLayout.setOnClickListener(mBusinessListener);
			mBusinessListener.setData(businessData.getBusinessID());
			mBusinessListener.setBusinessData(businessData);
			
			FrameLayout imageLayout = new FrameLayout(context);
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   imageLayout.setLayoutParams(imageLayoutParams);
			
		    ImageView businessImage = new ImageView(context);
		    FrameLayout.LayoutParams businessImageLayoutParams = new FrameLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		   businessImageLayoutParams.gravity = Gravity.CENTER;
		   businessImageLayoutParams.rightMargin = 20;
		   businessImageLayoutParams.leftMargin = 20;
		   businessImage.setLayoutParams(businessImageLayoutParams);
		   // No default image is set first, unlike adjustVerticalLayout, so an unlisted ID leaves
		   // the ImageView empty.
		   setBusinessImage(businessImage, businessData, true);
		    	
		   TextView numTV = new TextView(context);
			FrameLayout.LayoutParams numLayoutParams = new FrameLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   numLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		   numLayoutParams.topMargin = 10;
		   numTV.setLayoutParams(numLayoutParams);
		   numTV.setTag(businessData.getBusinessID());
		   numTV.setTextColor(context.getResources().getColor(R.color.white));
		   numTV.setBackgroundResource(R.drawable.ic_business_num_circle_normal);
		   numTV.setGravity(Gravity.CENTER);
		   // GONE means the badge takes no space and is not drawn until its visibility is changed
		   // elsewhere.
		   numTV.setVisibility(View.GONE);
		   float numSize = context
					.getResources()
					.getDimension(
							R.dimen.font_small_size);
		   numTV.setTextSize(TortavanBaseActivity.px2dip(context, numSize));
		   
		   imageLayout.addView(businessImage);
		   imageLayout.addView(numTV);
		   
		   TextView title = new TextView(context);
		   LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   titleLayoutParams.gravity = Gravity.CENTER;
		   titleLayoutParams.topMargin = 20;
		   title.setLayoutParams(titleLayoutParams);
		   String businessName = businessData.getBusinessName();
			if(businessName != null)
				title.setText(businessName);
			title.setTextColor(context.getResources().getColor(R.color.white));
			float sTextSize = context.getResources().getDimension(R.dimen.font_sxlarge_size);
			title.setTextSize(TortavanBaseActivity.px2dip(context, sTextSize));
		
		   subBusinessLayout.addView(imageLayout);
		   subBusinessLayout.addView(createTitlePanel(context,
				   businessData, 
				   mDataPref,
				   Gravity.CENTER_HORIZONTAL,
				   LinearLayout.HORIZONTAL));
		}
		
		mContainerLayout.addView(subBusinessLayout);
		return mContainerLayout;
	}
	
	//创建selector
		@SuppressWarnings("deprecation")
		public static  StateListDrawable createSelector(
				Context mContext, 
				int normalColor,
				int pressColor,
				LinearLayout subBusinessLayout) {
			// 创建背景图形
			ShapeDrawable normalShape = new ShapeDrawable(new RectShape()); 
			// RectShape fills the drawable's bounds, so the normal state paints the whole view in
			// normalColor.
			normalShape.getPaint().setColor(normalColor);
			
			// 触击状态图形
			CustomBorderDrawable pressCustomShape = new CustomBorderDrawable(new RectShape());
			pressCustomShape.setFillColour(pressColor);
			
			// 创建背景selector
			StateListDrawable bg = new StateListDrawable();
			// StateListDrawable uses the first entry whose state set matches, and the empty set
			// matches every state. The pressed entry must therefore come first, or it would never
			// be chosen.
			bg.addState(new int[] { android.R.attr.state_pressed },
					pressCustomShape);
			bg.addState(new int[]{},normalShape);
			
			return bg;
		}
		
		public static void setBusinessImage(ImageView imageView, 
				BusinessData data, boolean isBig) {
			// Maps a business ID to a drawable, with isBig choosing the big or small variant: 1004
			// with isBig false gives img_small_pay. An unlisted ID leaves img_id at 0, and the
			// ImageView keeps whatever image it already had. data must be non-null.
			int img_id = 0;
			switch(data.getBusinessID()) {
			case 1001:
				img_id = isBig ? R.drawable.img_big_takeout : R.drawable.img_small_takeout;
				break;
			case 1002:
				img_id = isBig ? R.drawable.img_big_sets : R.drawable.img_small_sets;
				break;
			case 1003:
				img_id = isBig ? R.drawable.img_big_inside : R.drawable.img_small_inside;
				break;
			case 1004:
				img_id = isBig ? R.drawable.img_big_pay : R.drawable.img_small_pay;
				break;
			case 1005:
				img_id = isBig ? R.drawable.img_big_groupbuy : R.drawable.img_small_groupbuy;
				break;
			case 9999:
				img_id = isBig ? R.drawable.img_big_servermanager : R.drawable.img_small_servermanager;
				break;
			case 2001:
				img_id = isBig ? R.drawable.img_big_restaurantinfo : R.drawable.img_small_restaurantinfo;
				break;
			}
			
			if(img_id != 0)
				imageView.setImageResource(img_id);
		}
		
		private static int String2Color(String str) {
			// A null or blank string yields this fixed opaque default. Any other string goes to
			// Color.parseColor, which accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
			// IllegalArgumentException otherwise; that exception passes out through the tile
			// builders.
			int colorValue = 0xffff895b;
			
			if(str != null && !"".equals(str.trim()))
				colorValue = Color.parseColor(str);
			
			return colorValue;
		}
		
		@SuppressWarnings("deprecation")
		public static Drawable getSelectorDrawable(Context context, int defaultDrawableId, int pressedDrawableId) {
			// Both drawables are loaded from resources, and an unknown ID throws
			// Resources.NotFoundException. The pressed state is added before the catch-all empty
			// state for the same first-match reason as in createSelector.
			Drawable pressedDrawable = context.getResources().getDrawable(pressedDrawableId);
			Drawable defaultDrawable = context.getResources().getDrawable(defaultDrawableId);
			
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed },
					pressedDrawable);
			drawable.addState(new int[] {}, defaultDrawable);
			
			return drawable;
		}
		
		/**
		 * Making the four angle Rectangle drawable
		 * 
		 * @param radius
		 * @param defaultColor
		 * @return
		 */
		@SuppressWarnings("deprecation")
		public static Drawable getAnglerSelectorDrawable(int radius, String defaultColor) {
			// Radii above 90 are reduced modulo 90: 100 becomes 10, 180 becomes 0, while 90 itself
			// and negative values are left as they are.
			if(radius > 90)
				radius = radius % 90;
			
			// The eight values are the x and y radius of each of the four corners, starting
			// top-left and going clockwise. The null inner rectangle makes the shape solid.
			float[] outerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
			RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
			ShapeDrawable defaultDrawable = new ShapeDrawable(roundRectShape);
			// Color.parseColor throws IllegalArgumentException on a string it cannot read.
			defaultDrawable.getPaint().setColor(Color.parseColor(defaultColor));
			// The result is a single anti-aliased filled shape with no state list, so it looks the
			// same when pressed.
			defaultDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
			defaultDrawable.getPaint().setAntiAlias(true);
			
			return defaultDrawable;
		}
		
		public static void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			
			// Without an adapter the height is left unchanged.
			if (listAdapter == null) {
				// pre-condition
				return;
			}

			int totalHeight = 0;
			int len = listAdapter.getCount();
			// getView is called with a null convertView, so a fresh row view is made for each
			// position. These rows are only measured and are never attached.
			for (int i = 0; i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				if(listItem != null) {
					// 0 is MeasureSpec UNSPECIFIED with size 0 on both axes, so each row reports
					// the size it asks for with no width limit.
					listItem.measure(0, 0);
					// 统计所有子项的总高度
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// There is one divider between each pair of rows: 3 rows of 40 px with a 2 px divider
			// give 120 + 2 * 2 = 124. The list must already have layout parameters, or this
			// dereference fails.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			//listView.getDividerHeight()获取子项间分隔符占用的高度
			//params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
			// Changing params.height alone does not resize the view; requestLayout schedules the
			// layout pass that applies the new height.
			listView.invalidate();
			listView.requestLayout();
		}
		
		public static int getCenterXOffset(View v) {
			int[] pos = new int[2];
			v.getLocationInWindow(pos);
			
			// Returns the view's horizontal centre in window coordinates, rounded down by integer
			// division. A view with its left edge at 100 and width 51 gives 100 + 25 = 125. Before
			// layout the width is 0, so the left edge is returned.
			int centerX = pos[0] + v.getWidth() / 2;
			
			return centerX;
		}
		
		public static void showToast(final Activity act, final String buf, final int duration) {
			// A null or empty message shows nothing at all.
			if (!TextUtils.isEmpty(buf)) {
				// A Toast needs a thread with a Looper. On the main thread it is shown at once;
				// from any other thread the same call is posted to a Handler on the main Looper,
				// and the final parameters are captured by the Runnable.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					Toast.makeText(act, buf, duration).show();
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(act, buf, duration).show();
						}
					});
				}
			}
		}
}
