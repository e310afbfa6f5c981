/*
 * Adds, edits or deletes one waiter record for the current supplier. initParam reads an optional
 * WaitStaffInfo from the "data" extra and the "enter" string. A record switches the screen to edit
 * mode with a visible delete button; no record means add mode. The right title-bar action
 * validates both fields and calls editStaff or addStaff, and the delete button calls delStaff.
 * Each of these sends a protocol request to the default handler and shows a progress dialog, which
 * onHandleMessage closes when the reply arrives. When entered with "employee_statistic", every
 * exit opens StaffManagerActivity instead of returning to the caller.
 */
package com.tortavan.etaoke.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.model.WaitStaffInfo;
import com.tortavan.etaoke.net.protocol.AddWaitStaffProtocol;
import com.tortavan.etaoke.net.protocol.DeleteWaitStaffProtocol;
import com.tortavan.etaoke.net.protocol.EditWaitStaffProtocol;

import java.util.HashMap;

public class StaffEditActivity extends TitleBarActivity implements View.OnClickListener {
	/**
	 * Message codes that onHandleMessage switches on, as success and failure pairs for adding and
	 * deleting.
	 */
	public final static int REQUEST_ADD_INFO_SUCCESS = 1001;
	public final static int REQUEST_ADD_INFO_FAILED = 1002;
	public final static int REQUEST_DEL_INFO_SUCCESS = 1003;
	public final static int REQUEST_DEL_INFO_FAILED = 1004;

	private View contentView;
	private EditText mNameEt;
	private EditText mNumberEt;
	private Button mDeleteBtn;
	/**
	 * Value of the "enter" extra; only "employee_statistic" changes behaviour here, by redirecting
	 * exits to StaffManagerActivity.
	 */
	private String mEnter;
	/**
	 * Record being edited, or null in add mode; add mode also keeps the delete button invisible.
	 */
	private WaitStaffInfo mData;

	@Override
	protected void onHandleMessage(Message msg) {
		// Any reply ends the pending request, so the progress dialog is closed before branching on
		// the code.
		dismissProgressDialog();
		super.onHandleMessage(msg);
		switch (msg.what) {
		case REQUEST_ADD_INFO_SUCCESS:
			// Passing enter=addStaff makes StaffManagerActivity's mEnter non-empty, which stops it
			// from automatically reopening this screen when its list is empty.
			if ("employee_statistic".equals(mEnter)) {
				Intent intent = new Intent(mContext, StaffManagerActivity.class);
				intent.putExtra("enter", "addStaff");
				startActivity(intent);
				finish();
			} else {
				WaitStaffInfo info = (WaitStaffInfo) msg.obj;
				Intent data = new Intent();
				data.putExtra("data", info);
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_ADD_INFO_FAILED:
			// A failure reply may carry a server message in msg.obj; a null or empty one falls
			// back to the fixed text.
			String add_msg = (String) msg.obj;
			if (!TextUtils.isEmpty(add_msg)) {
				showCenterToast(add_msg, Toast.LENGTH_SHORT);
			} else {
				showCenterToast("保存员工信息失败", Toast.LENGTH_SHORT);
			}
			break;
		case REQUEST_DEL_INFO_SUCCESS:
			showCenterToast("删除员工信息成功", Toast.LENGTH_SHORT);
			setResult(RESULT_OK);
			finish();
			break;
		case REQUEST_DEL_INFO_FAILED:
			String del_msg = (String) msg.obj;
			if (!TextUtils.isEmpty(del_msg)) {
				showCenterToast(del_msg, Toast.LENGTH_SHORT);
			} else {
				showCenterToast("删除员工信息失败", Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initParam must run before the branch below, because mData decides both the field prefill
		// and the title and buttons.
		initParam();
		if (mData != null) {
			mNameEt.setText(mData.getWaitstaff_name());
			mNumberEt.setText(mData.getWaitstaff_number());
			setDefaultTitleBarTitle("编辑服务员信息");
			setDefaultTitlebarTxtRightStyle(
					R.drawable.text_white_to_grey_style,
					R.string.staff_edit_save_btn_text);
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			setDefaultTitleBarTitle("添加服务员信息");
			setDefaultTitlebarTxtRightStyle(
					R.drawable.text_white_to_grey_style,
					R.string.complete);
			mDeleteBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Same redirect as the add-success path, so leaving from the statistics entry always lands
		// on the staff list.
		if ("employee_statistic".equals(mEnter)) {
			Intent intent = new Intent(mContext, StaffManagerActivity.class);
			intent.putExtra("enter", "addStaff");
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDefaultTitlebarLeftClick(View v) {
		// The title-bar back button mirrors onBackPressed so that both exits behave alike.
		if ("employee_statistic".equals(mEnter)) {
			Intent intent = new Intent(mContext, StaffManagerActivity.class);
			intent.putExtra("enter", "addStaff");
			startActivity(intent);
			finish();
		} else {
			super.onDefaultTitlebarLeftClick(v);
		}
	}

	@Override
	protected void onDefaultTitleBarRightClick(View v) {
		super.onDefaultTitleBarRightClick(v);
		String name = mNameEt.getText().toString();
		String number = mNumberEt.getText().toString();
		// The name is checked before the number, so only the first empty field is reported;
		// whitespace-only text is not treated as empty.
		if (TextUtils.isEmpty(name)) {
			showCenterToast(R.string.staff_name_null, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(number)) {
			showCenterToast(R.string.staff_number_null, Toast.LENGTH_SHORT);
		} else {
			// A loaded record means the save updates that record's id; otherwise a new record is
			// created.
			if (mData != null) {
				editStaff(name, number, mData.getWaitstaff_id());
			} else {
				addStaff(name, number);
			}
		}
	}

	private void initParam() {
		// Either extra may be absent; a missing "data" leaves mData null, which puts the screen in
		// add mode.
		mData = (WaitStaffInfo) getIntent().getSerializableExtra("data");
		mEnter = getIntent().getStringExtra("enter");
	}

	@Override
	public View createContentView() {
		contentView = View.inflate(mContext, R.layout.activity_staff_edit, null);
		findView();
		setListener();
		return contentView;
	}

	private void findView() {
		mNameEt = (EditText) contentView.findViewById(R.id.view_staff_name_et);
		mNumberEt = (EditText) contentView
				.findViewById(R.id.view_staff_number_et);
		mDeleteBtn = (Button) contentView
				.findViewById(R.id.view_staff_delete_btn);
		// Caps the name at 20 width units, counting chars below 128 as 1 and all others as 2. The
		// first loop measures the existing text. The second loop adds incoming chars until the
		// total passes 20, and the last char counted is then dropped. Example: existing text of 10
		// ASCII letters (10 units) plus 6 typed CJK chars gives running totals 12, 14, 16, 18 and
		// 20, which stay within the cap. The sixth char reaches 22, so only the first 5 are
		// accepted.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				int destlen = 0;
				int destcount = 0;
				while (destcount <= 20 && destlen < dest.length()) {
					char temp = dest.charAt(destlen++);
					if (temp < 128) {
						destcount++;
					} else {
						destcount += 2;
					}
				}
				// If the existing text alone already passes 20, a prefix of it is returned in
				// place of the typed input.
				if (destcount > 20) {
					return dest.subSequence(0, destlen - 1);
				}
				int srclen = 0;
				int srccount = 0;
				while (destcount + srccount <= 20 && srclen < source.length()) {
					char temp = source.charAt(srclen++);
					if (temp < 128) {
						srccount++;
					} else {
						srccount += 2;
					}
				}
				if (destcount + srccount > 20) {
					return source.subSequence(0, srclen - 1);
				}
				return source.subSequence(0, srclen);
			}
		};
		// Only the name field gets this filter; the number field is left unfiltered here.
		mNameEt.setFilters(new InputFilter[] { filter });
	}

	private void setListener() {
		mDeleteBtn.setOnClickListener(this);
	}

	/**
	 * 添加员工信息
	 */
	private void addStaff(String name, String number) {
		// Builds the create request from the supplier id and the two validated fields; the dialog
		// shown after request() stays up until onHandleMessage runs.
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("supplier_id", mDataPref.getSupplierId());
		mParams.put("waitstaff_name", name);
		mParams.put("waitstaff_number", number);
		AddWaitStaffProtocol p = new AddWaitStaffProtocol(this,
				getDefaultHandler());
		p.setInput(mParams);
		p.request();
		showProgressDialog(R.string.loading);
	}

	/**
	 * 编辑员工信息
	 */
	private void editStaff(String name, String number, int staff_id) {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("supplier_id", mDataPref.getSupplierId());
		// The id is read from mData, so this path is reached only in edit mode.
		mParams.put("waitstaff_id", String.valueOf(mData.getWaitstaff_id()));
		mParams.put("waitstaff_name", name);
		mParams.put("waitstaff_number", number);
		EditWaitStaffProtocol p = new EditWaitStaffProtocol(this,
				getDefaultHandler());
		p.setInput(mParams);
		p.request();
		showProgressDialog(R.string.loading);
	}

	/**
	 * 删除员工信息
	 */
	private void delStaff(int waitstaff_id) {
		HashMap<String, String> mParams = new HashMap<String, String>();
		// Deletion needs only the supplier and the waiter id; the reply is handled by the
		// REQUEST_DEL_INFO cases.
		mParams.put("supplierid", mDataPref.getSupplierId());
		mParams.put("waitstaff_id", String.valueOf(waitstaff_id));
		DeleteWaitStaffProtocol p = new DeleteWaitStaffProtocol(this,
				getDefaultHandler());
		p.setInput(mParams);
		p.request();
		showProgressDialog(R.string.loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_staff_delete_btn:
			// mData is set here because the button is visible only in edit mode.
			delStaff(mData.getWaitstaff_id());
			break;

		default:
			break;
		}
	}
}
