/*
 * Shows a two-step checklist for a supplier: a restaurant-info row and a business row, each
 * colored and labeled from a boolean that onStart reads from mDataPref. Touching a row opens the
 * screen for that step. The restaurant screen is opened for a result, so result code 8200 can mark
 * that step done at once, while the business step is only re-read on the next onStart. The submit
 * button sends supplier_id through SubmitAuditInfoProtocol only when both flags are true. The
 * protocol's handler message arrives in onHandleMessage, which either records the audit state and
 * moves to SubmitSuccessActivity or shows an error toast.
 */
package com.tortavan.etaoke.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.restaurant.BusinessManagerActivity;
import com.tortavan.etaoke.net.protocol.SubmitAuditInfoProtocol;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;

public class SupplierSuccessActivity extends TitleBarActivity implements View.OnClickListener{
	private FrameLayout submitLayout;
	private RelativeLayout restaurantLayout, businessLayout;
	private ImageView restaurantImg, businessImg, restaurantRedirect,
			businessRedirect;
	private TextView restaurantProcess, businessProcess;
	private Button submit;
	private LinearLayout homePageLL;
	private Intent intent;
	/**
	 * Completion of the two steps, read by the touch handlers and the submit check; both are set
	 * from mDataPref in onStart, and supplierFlag is also set in onActivityResult.
	 */
	private boolean supplierFlag, businessFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.supplier_success_info);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Re-read on every onStart so that a step finished in a child screen shows when the user
		// returns; the views used below must already be bound by createContentView, or these calls
		// fail on null fields.
		supplierFlag = mDataPref.getSupplierDetail();
		businessFlag = mDataPref.getBusinessData();
		if (supplierFlag){
			restaurantLayout.setBackgroundColor(getResources().getColor(R.color.yellow_content_color));
			restaurantProcess.setText(getString(R.string.info_complete_rate));
		} else {
			restaurantLayout.setBackgroundColor(getResources().getColor(R.color.white));
			restaurantProcess.setText(getString(R.string.need_supplier_info));
		}
		if (businessFlag){
			businessLayout.setBackgroundColor(getResources().getColor(R.color.yellow_content_color));
			businessProcess.setText(getString(R.string.info_complete_rate));
		} else {
			businessLayout.setBackgroundColor(getResources().getColor(R.color.white));
			businessProcess.setText(getString(R.string.need_supplier_info));
		}
		// The submit overlay's foreground is cleared only when both steps are done; otherwise it
		// is left unchanged.
		if (supplierFlag && businessFlag){
			submitLayout.setForeground(null);
		}
	}
	
	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.activity_supplier_success);
		restaurantLayout = (RelativeLayout)contentView.findViewById(R.id.rl_improve_info);
		restaurantImg = (ImageView)contentView.findViewById(R.id.iv_management);
		restaurantProcess = (TextView)contentView.findViewById(R.id.tv_restaurant_process);
		restaurantRedirect = (ImageView)contentView.findViewById(R.id.iv_restaurant_redirect_normal);
		businessLayout = (RelativeLayout)contentView.findViewById(R.id.rl_open_business);
		businessImg = (ImageView)contentView.findViewById(R.id.iv_open_management);
		businessProcess = (TextView)contentView.findViewById(R.id.tv_business_process);
		businessRedirect = (ImageView)contentView.findViewById(R.id.iv_business_redirect_normal);
		submitLayout = (FrameLayout)contentView.findViewById(R.id.fl_submit_layout);
		submit = (Button)contentView.findViewById(R.id.btn_submit);
		homePageLL = (LinearLayout)contentView.findViewById(R.id.ll_to_homepage);
		
		submit.setOnClickListener(this);
		homePageLL.setOnClickListener(this);
		
		// ACTION_DOWN gives a pressed look using a darker shade of the current state's color.
		// ACTION_UP and ACTION_CANCEL both restore the normal look, but only ACTION_UP opens the
		// next screen. Returning true consumes every event, so the row never receives click
		// callbacks.
		restaurantLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if (!supplierFlag){
						restaurantLayout.setBackgroundColor(getResources().getColor(R.color.border_bg_color));
					} else {
						restaurantLayout.setBackgroundColor(getResources().getColor(R.color.dark_yellow_content_color));
					}
					restaurantImg.setBackgroundResource(R.drawable.image_mangagement_pressed);
					restaurantRedirect.setBackgroundResource(R.drawable.ic_blue_arrow_normal);
					break;
				case MotionEvent.ACTION_UP:
					if (!supplierFlag){
						restaurantLayout.setBackgroundColor(getResources().getColor(R.color.white));
					} else {
						restaurantLayout.setBackgroundColor(getResources().getColor(R.color.yellow_content_color));
					}
					restaurantImg.setBackgroundResource(R.drawable.image_mangagement_normal);
					restaurantRedirect.setBackgroundResource(R.drawable.ic_blue_right_arrow_normal);
					// Launched on every ACTION_UP, with no check that the finger is still over the
					// row; request code 8198 is matched in onActivityResult.
					Intent intent = new Intent(SupplierSuccessActivity.this, RestaurantInfoActivity.class);
					startActivityForResult(intent, 8198);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (!supplierFlag){
						restaurantLayout.setBackgroundColor(getResources().getColor(R.color.white));
					} else {
						restaurantLayout.setBackgroundColor(getResources().getColor(R.color.yellow_content_color));
					}
					restaurantImg.setBackgroundResource(R.drawable.image_mangagement_normal);
					restaurantRedirect.setBackgroundResource(R.drawable.ic_blue_right_arrow_normal);
					break;
				}
				return true;
			}
		});
		
		businessLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if (!businessFlag){
						businessLayout.setBackgroundColor(getResources().getColor(R.color.border_bg_color));
					} else {
						businessLayout.setBackgroundColor(getResources().getColor(R.color.dark_yellow_content_color));
					}
					businessImg.setBackgroundResource(R.drawable.image_business_pressed);
					businessRedirect.setBackgroundResource(R.drawable.ic_blue_arrow_normal);
					break;
				case MotionEvent.ACTION_UP:
					if (!businessFlag){
						businessLayout.setBackgroundColor(getResources().getColor(R.color.white));
					} else {
						businessLayout.setBackgroundColor(getResources().getColor(R.color.yellow_content_color));
					}
					businessImg.setBackgroundResource(R.drawable.image_business_normal);
					businessRedirect.setBackgroundResource(R.drawable.ic_blue_right_arrow_normal);
					// Opened with startActivity, so no result comes back; businessFlag changes
					// only when onStart reads mDataPref again.
					Intent intent = new Intent(SupplierSuccessActivity.this, BusinessManagerActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (!businessFlag){
						businessLayout.setBackgroundColor(getResources().getColor(R.color.white));
					} else {
						businessLayout.setBackgroundColor(getResources().getColor(R.color.yellow_content_color));
					}
					businessImg.setBackgroundResource(R.drawable.image_business_normal);
					businessRedirect.setBackgroundResource(R.drawable.ic_blue_right_arrow_normal);
					break;
				}
				return true;
			}
		});
		return contentView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// The else-if chain reports only the first missing step: with both flags false only
			// the supplier toast shows, while supplierFlag true and businessFlag false gives the
			// open-business toast.
			if (supplierFlag && businessFlag){
				EtaokeDialog.Builder  customBuilder = new EtaokeDialog.Builder(SupplierSuccessActivity.this);
				customBuilder.setTitleVisible(false);
				customBuilder.setTextContent(getString(R.string.dlg_audit_confirm_content));
				customBuilder.setPositiveButtonText(getString(R.string.dlg_audit_confirm_submit));
				
				customBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog stays up until onHandleMessage dismisses it on
							// either reply message.
							showProgressDialog(R.string.loading);
							SubmitAuditInfoProtocol protocol = new SubmitAuditInfoProtocol(SupplierSuccessActivity.this, getDefaultHandler());
							HashMap<String, String> params = new HashMap<String, String>();
							// supplier_id is the only request parameter, and its value is taken
							// straight from mDataPref with no null check here.
							String restaurantId = mDataPref.getSupplierId();
							params.put("supplier_id", restaurantId);
							protocol.setInput(params);
							protocol.request();
						}
				});
				// Empty listener, so the negative button sends no request.
				customBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				customBuilder.create().show();
			} else if (!supplierFlag){
				showCenterToast(getResources().getString(R.string.improve_supplier_info_toast), Toast.LENGTH_SHORT);
			} else if (!businessFlag){
				showCenterToast(getResources().getString(R.string.open_business_toast), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ll_to_homepage:
			intent = new Intent(SupplierSuccessActivity.this, MainActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 8198:
			// Only result code 8200 from the restaurant screen marks the step done. The flag is
			// set in memory and not written to mDataPref, so the next onStart replaces it with the
			// stored value.
			if (resultCode == 8200){
				supplierFlag = true;
				restaurantLayout.setBackgroundColor(getResources().getColor(R.color.yellow_content_color));
				restaurantProcess.setText(getString(R.string.info_complete_rate));
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// Message 12339 stores audit code 3, clears the first-registration flag and opens
		// SubmitSuccessActivity; this activity is not finished, so it stays on the back stack.
		case 12339:
			dismissProgressDialog();
			mDataPref.setAuditCode(3);
			mDataPref.setIsFirstRegistOk(false);
			intent = new Intent(this, SubmitSuccessActivity.class);
			startActivity(intent);
			break;
		// Message 12340 only hides the progress dialog and shows the generic error toast; both
		// flags are left as they are, so submit can be pressed again.
		case 12340:
			dismissProgressDialog();
			showCenterToast(getResources().getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			break;
		}
	}
}
