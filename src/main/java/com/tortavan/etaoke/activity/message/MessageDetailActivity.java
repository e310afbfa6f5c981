/*
 * Shows one message picked by the "message_no" intent extra. onCreate shows a loading dialog and
 * asks for that message's detail for the current supplier through RequestMessageDetailProtocol.
 * The reply reaches onHandleMessage through the default handler. On success the returned
 * MessageBean fills the title, time and content views found in createContentView; on failure an
 * error toast is shown.
 */
package com.tortavan.etaoke.activity.message;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.model.MessageBean;
import com.tortavan.etaoke.net.protocol.RequestMessageDetailProtocol;
import com.tortavan.etaoke.utils.StringUtils;

import java.util.HashMap;

/**
 * 消息详情页面
 * 
 */
public class MessageDetailActivity extends TitleBarActivity implements View.OnClickListener {

	private TextView mTitleTv;
	private TextView mTimeTv;
	private TextView mContentTv;
	private View contentView;
	/**
	 * Last message returned by a successful reply; refreshUI reads its fields.
	 */
	private MessageBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		String messageNo;
		// The dialog is dismissed only by a REQUEST_MESSAGE_DETAIL_SUCCESS, REQUEST_MESSAGE_DETAIL_FAILED or 4099 reply.
		showProgressDialog(R.string.loading);
		// getStringExtra returns null when the extra is absent, and that null is sent as is.
		messageNo = getIntent().getStringExtra("message_no");
		requestMessageDetailInfo(messageNo);
	}

	/**
	 * 请求消息详情
	 * @param messageNo
	 */
	private void requestMessageDetailInfo(String messageNo) {
		RequestMessageDetailProtocol protocol = new RequestMessageDetailProtocol(this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", mDataPref.getSupplierId());
		params.put("message_no", messageNo);
		protocol.setInput(params);
		protocol.request();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public View createContentView() {
		setDefaultTitleBarTitle(R.string.message_detail);
		contentView = inflate(R.layout.activity_message_detail);
		mTitleTv = (TextView) contentView.findViewById(R.id.tv_title);
		mTimeTv = (TextView) contentView.findViewById(R.id.tv_time);
		mContentTv = (TextView) contentView.findViewById(R.id.tv_context);
		return contentView;
	}
	
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case RequestMessageDetailProtocol.REQUEST_MESSAGE_DETAIL_SUCCESS: // 加载成功
			dismissProgressDialog();
			bean = (MessageBean)msg.obj;
			// A success reply with no object dismisses the dialog but leaves the views unfilled.
			if (bean != null) {
				refreshUI();
			}
			break;
		case RequestMessageDetailProtocol.REQUEST_MESSAGE_DETAIL_FAILED:
		// Handled the same way as the failed code: the dialog is dismissed and a long error toast
		// is shown.
		case 4099:
			dismissProgressDialog();
			showCenterToast(getString(R.string.errorMsg), Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新UI
	 */
	private void refreshUI(){
		// Each field is set only when present, so missing values leave the layout's own text in
		// place.
		if (bean.getTitle() != null) {
			mTitleTv.setText(bean.getTitle());
		}
		if (bean.getTime() != null) {
			// Converts the server time to one without seconds, such as "12:30:45" becoming
			// "12:30".
			String timeData  = StringUtils.formatTimeData("yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm", bean.getTime());
			mTimeTv.setText(timeData);
		}
		if (bean.getContent() != null) {
			mContentTv.setText(bean.getContent());
		}
	}
}
