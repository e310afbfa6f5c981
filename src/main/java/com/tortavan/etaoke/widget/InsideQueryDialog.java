/*
 * Collects a table number, a party size and an optional waiter choice for an in-house order, then
 * hands them to a caller-supplied callback. The constructor fills the fields from the given
 * InsideOrder and wires the listeners. A tap on the waiter field opens a popup grid of staff that
 * is built once. Tapping a grid item records the staff number in mSelectedNo, the staff id in the
 * waiter field's tag and the row's check-mark view in mSelectImageIv. The clear icon resets the
 * tag and the mark, and the OK button reads the tag, dismisses the dialog and calls
 * OnAcceptImplement.
 */
package com.tortavan.etaoke.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.model.WaitStaffBean;
import com.tortavan.etaoke.utils.SystemUtils;

import java.util.List;

public class InsideQueryDialog extends Dialog {

	/** 声明全局窗口对象 **/
	private Window window = null;
	private EditText mPeopleNumEt, mDeskNo;
	private Button mOkBtn;
	private Context context;
	private TextView mWaitStaffTv;
	private View mLineVew;
	private LinearLayout mWaitStaffLl;
	private List<WaitStaffBean> beanList;
	/**
	 * Created on the first waiter-field tap by getPopupWindow and reused on later taps.
	 */
	private PopupWindow mPopupWindow;
	private ImageView mTitleBarLeft,mClearIv;
	private TortavanBaseActivity mActivity;
	private View mContentView;
	private OnAcceptImplement mAcceptImplement;
	/**
	 * Staff number whose grid row shows the check mark; it starts as the order's waiter number and
	 * each grid item click overwrites it.
	 */
	private String mSelectedNo;

	public InsideQueryDialog(TortavanBaseActivity activity, Activity context,InsideOrder insideOrder, 
			OnAcceptImplement implement) {
		super(context);
		// The no-title feature has to be requested before setContentView further down, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		this.context = context;
		mActivity = activity;
		mAcceptImplement = implement;
		mContentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_inside_query, null);
		mWaitStaffTv = (TextView) mContentView
				.findViewById(R.id.tv_input_waitstaff);
		mPeopleNumEt = (EditText) mContentView.findViewById(R.id.et_meal_num);
		mDeskNo = (EditText) mContentView.findViewById(R.id.et_deskno);
		mOkBtn = (Button) mContentView.findViewById(R.id.btn_waitstaff_ok);
		mLineVew = (View) mContentView.findViewById(R.id.view_line);
		mWaitStaffLl = (LinearLayout) mContentView
				.findViewById(R.id.ll_wait_staff);
		mTitleBarLeft = (ImageView) mContentView.findViewById(R.id.titlebar_left);
		mClearIv = (ImageView)mContentView.findViewById(R.id.iv_clear_waitStaff);
		// This one list drives both the visibility check below and the popup adapter; if it is
		// null or empty, the waiter row stays hidden.
		beanList = insideOrder.getWaitStaffList();

		mWaitStaffTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// hideSoftInputFromWindow returns true when it actually closed the soft keyboard,
				// so a tap while typing only hides the keyboard, and the next tap opens the popup.
				if(!imm.hideSoftInputFromWindow(InsideQueryDialog.this.getCurrentFocus().getWindowToken(), 0)){
					mPopupWindow = getPopupWindow();
					mPopupWindow.setOutsideTouchable(false);
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.setFocusable(true);
					mPopupWindow.showAsDropDown(mWaitStaffLl, 0, 0);
				}
			}
		});
		setContentView(mContentView);
		// A count of zero or less leaves the people field empty instead of showing 0.
		if (insideOrder.getCustomerCount() > 0) {
			mPeopleNumEt.setText(String.valueOf(insideOrder.getCustomerCount()));
		}
		if (!TextUtils.isEmpty(insideOrder.getTableNo())) {
			mDeskNo.setText(insideOrder.getTableNo());
		}
		mSelectedNo = insideOrder.getWaitstaffNumber();
		// With no staff to pick, the waiter row and its divider line are removed, so the popup
		// cannot be opened.
		if (beanList == null || beanList.size() <= 0) {
			mLineVew.setVisibility(View.GONE);
			mWaitStaffLl.setVisibility(View.GONE);
		}
		
		mTitleBarLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		

		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String deskNo = mDeskNo.getText().toString().trim();
				String waitStaffNo = null;
				String peopleNum = mPeopleNumEt.getText().toString().trim();
				// Only the exact text "0" is rejected here; any other text, including an empty
				// string, reaches the callback.
				if(peopleNum.equals("0")){
					activity.showCenterToast("就餐人数输入有误，请输入6位以内有效数字", Toast.LENGTH_SHORT);
				}else{
					// The tag holds the staff id set by a grid item click, not the displayed staff
					// number; with no tag, waitStaffNo is passed on as null.
					if (mWaitStaffTv.getTag() != null) {
						waitStaffNo = String.valueOf((Integer) mWaitStaffTv
								.getTag());
					}
					// The dialog closes before the callback runs, so the callback sees it already
					// dismissed.
					dismiss();
					if(mAcceptImplement!=null){
						mAcceptImplement.OnClick(deskNo, waitStaffNo, peopleNum);
					}					
				}
			}
		});
		
		mClearIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing resets the tag, so the next OK passes a null waiter, and hides both the
				// last row's check mark and this clear icon.
				mWaitStaffTv.setTag(null);
				mWaitStaffTv.setText("");
				if(mSelectImageIv != null){
					mSelectImageIv.setVisibility(View.GONE);
				}
				mClearIv.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 该函数用于控制对话框显示的位置
	 * 
	 * @param x
	 *            表示相对于原始位置x轴的偏移
	 * @param y
	 *            表示相对于原始位置y轴的偏移
	 * @param resolutionArr
	 *            表示窗口的宽度和高度
	 */
	public void showDialog(int x, int y, int[] resolutionArr) {
		windowDeploy(x, y, resolutionArr); // 设置窗口位置
		setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		show();
	}

	// 设置窗口显示
	public void windowDeploy(int x, int y, int[] resolutionArr) {
		window = getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.rightLeftAnimation); // 设置动画
		window.setBackgroundDrawableResource(R.color.transparent_dialog_black);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = x; // 这两句设置了对话框的位置。
		wl.y = y;
		// resolutionArr needs at least two entries: index 0 is the width and index 1 is the
		// height.
		wl.width = resolutionArr[0]; // 设置宽度
		wl.height = resolutionArr[1];// 设置高度
		window.setAttributes(wl);
	}
	
	/**
	 * Returns the cached popup if there is one. Otherwise it inflates the staff grid, attaches a
	 * WaitStaffAdapter over beanList, and creates the popup with the width from the first entry of
	 * SystemUtils.getResolution and a wrap-content height.
	 */
	private PopupWindow getPopupWindow() {
		if (mPopupWindow != null) {
			return mPopupWindow;
		} else {
			View popupView = mActivity.inflate(R.layout.pop_waitstaff);
			GridView mWaitStaffGv = (GridView) popupView
					.findViewById(R.id.gv_waitstaff);

			if (beanList != null && beanList.size() > 0) {
				WaitStaffAdapter adapter = new WaitStaffAdapter(context,
						beanList);
				mWaitStaffGv.setAdapter(adapter);
			} else {
				mWaitStaffLl.setVisibility(View.GONE);
			}

			int width = SystemUtils.getResolution(context)[0];

			mPopupWindow = new PopupWindow(popupView, width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return mPopupWindow;
		}
	}

	/**
	 * Grid adapter over the waiter list. Each cell shows the number and name, and only a cell
	 * whose number equals mSelectedNo shows the check mark.
	 */
	private class WaitStaffAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		List<WaitStaffBean> mWaitStaffBean;
		private Context mContext;

		public WaitStaffAdapter(Context context, List<WaitStaffBean> waitStaffList) {
			mContext = context;
			layoutInflater = LayoutInflater.from(context);
			mWaitStaffBean = waitStaffList;
		}

		@Override
		public int getCount() {
			return mWaitStaffBean.size();
		}

		@Override
		public Object getItem(int position) {
			return mWaitStaffBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Cells are recycled, and their child views are kept in a ViewHolder stored as the
			// view's tag.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.wait_staff_item, null);
				viewHolder.mNoTv = (TextView)convertView.findViewById(R.id.tv_waitstaff_no);
				viewHolder.mNameTv = (TextView)convertView.findViewById(R.id.tv_waitstaff_name);
				viewHolder.mSelectedIv = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final WaitStaffBean bean = mWaitStaffBean.get(position);
			if (bean != null) {
				viewHolder.mNoTv.setText(bean.getWaitstaff_number());
				viewHolder.mNameTv.setText(bean.getWaitstaff_name());
				// When mSelectedNo is null, no cell is marked.
				if(mSelectedNo!=null&&mSelectedNo.equals(bean.getWaitstaff_number())){
					viewHolder.mSelectedIv.setVisibility(View.VISIBLE);
				}else{
					viewHolder.mSelectedIv.setVisibility(View.GONE);
				}
				final ViewHolder holder = viewHolder;
				// The click listener is set again on every bind, so a recycled cell reports the
				// bean of its current position.
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mSelectedNo = bean.getWaitstaff_number();
						mWaitStaffTv.setText(bean.getWaitstaff_name());
						if(mPopupWindow!=null){
							mPopupWindow.dismiss();
						}
						mWaitStaffTv.setTag(bean.getWaitstaff_id());
						mOkBtn.setVisibility(View.VISIBLE);
						// The previously marked cell is hidden before this one is marked, so at
						// most one check mark shows through mSelectImageIv.
						if(mSelectImageIv!=null){
							mSelectImageIv.setVisibility(View.GONE);
						}
						mSelectImageIv = holder.mSelectedIv;
						holder.mSelectedIv.setVisibility(View.VISIBLE);
						mClearIv.setVisibility(View.VISIBLE);
					}
				});
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView mNoTv,mNameTv;
			ImageView mSelectedIv;
		}
	}
	
	/**
	 * Check-mark view of the last tapped grid cell. It is shared by the item click and the clear
	 * icon, and stays null until a cell is tapped.
	 */
	ImageView mSelectImageIv;

	/**
	 * 提供回调接口，方便外部调用
	 */
	public interface OnAcceptImplement {
		/**
		 * Receives the trimmed table text, the staff id as a string or null, and the trimmed
		 * people text.
		 */
		void OnClick(String deskNo, String waitStaffNo, String peopleNum);
	}
}
