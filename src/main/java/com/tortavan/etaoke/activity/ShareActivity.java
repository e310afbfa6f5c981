/*
 * Lets the user write a short post and send it to one of two microblog channels, chosen by the
 * integer "type" extra. onCreate reads that extra to pick the title, keeps a remaining-characters
 * counter updated as the user types, and opens the soft keyboard after a short delay. The
 * right-hand title button hands the trimmed text to the matching share object from IShareFactory
 * and closes the screen; cancel pops it through the screen manager. The type field is the state
 * that both the title choice and onShareClick depend on.
 */
package com.tortavan.etaoke.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.manager.share.IShareFactory;
import com.tortavan.etaoke.manager.share.TencentWeiboShare;
import com.tortavan.etaoke.manager.share.WeiboShare;

/**
 * type: 1、新浪微博 2、腾讯微博
 *
 */
public class ShareActivity extends TortavanBaseActivity implements View.OnClickListener {
	
	public final static int TYPE_WEIBO = 1;
	public final static int TYPE_TENCENT_WEIBO = 2;
	/**
	 * Used only for the counter; input longer than this is not blocked, so 150 trimmed characters
	 * show 140 - 150 = -10.
	 */
	public final static int MAX_LENGTH = 140;
	
	
	private EditText etContent;
	private TextView tvTitle;
	private TextView tvNum;
	private int type;
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_right).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		// getExtras() must not be null here. A type other than 1 or 2 leaves the title unchanged
		// and makes the share button close the screen without sending.
		type = getIntent().getExtras().getInt("type");
		if(type == TYPE_WEIBO){
			tvTitle.setText(R.string.share_to_weibo);
		}else if(type == TYPE_TENCENT_WEIBO){
			tvTitle.setText(R.string.share_to_tentcent_weibo);
		}
		
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
 
            public void afterTextChanged(Editable s) {
            	// tvNum is assigned below, after this watcher is registered; this only works
            	// because no text change happens in between. Whitespace at either end is not
            	// counted: "hi  " leaves 140 - 2 = 138.
            	tvNum.setText(String.format(getString(R.string.word_count),ShareActivity.MAX_LENGTH-etContent.getText().toString().trim().length()));
            }
		});
		etContent.requestFocus();
		
		tvNum = (TextView) findViewById(R.id.tv_num);
		// Sets the starting value, since the watcher only runs on later edits; an empty field
		// shows 140.
		tvNum.setText(String.format(getString(R.string.word_count),ShareActivity.MAX_LENGTH-etContent.getText().toString().trim().length()));
		
		/**
		 * 延迟200ms弹出键盘
		 */
		postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etContent, 0);
			}
		}, 200);
	}
	
	private void onShareClick(View v){
		if(type == TYPE_WEIBO){
			// The cast relies on the factory returning a WeiboShare for this channel.
			WeiboShare share = (WeiboShare) IShareFactory.createIShare(this, IShareFactory.SHARE_CHANNEL.Weibo);
			share.sendWeibo(etContent.getText().toString().trim());
		}else if(type == TYPE_TENCENT_WEIBO){
			TencentWeiboShare share = (TencentWeiboShare) IShareFactory.createIShare(this, IShareFactory.SHARE_CHANNEL.TencentWeibo);
			share.sendWeibo(etContent.getText().toString().trim());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Cancel leaves through the screen manager's popActivity rather than finish().
			mScreenManager.popActivity(this);
			break;
		case R.id.tv_right:
			onShareClick(v);
			// finish() runs as soon as onShareClick returns, whatever the type was.
			finish();
			break;

		default:
			break;
		}

	}

	

}
