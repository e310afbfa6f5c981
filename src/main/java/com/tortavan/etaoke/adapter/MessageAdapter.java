/*
 * Lists messages with a read or unread icon, a title and a time, and opens the detail screen when
 * a row is tapped. The tap marks the item read in memory and redraws the list before starting the
 * detail activity with the message number.
 */
package com.tortavan.etaoke.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.message.MessageDetailActivity;
import com.tortavan.etaoke.model.MessageBean;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.ViewHolderUtil;

public class MessageAdapter extends ETKBaseAdapter {

	public MessageAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Adds nothing; it returns the base adapter's count unchanged.
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = View.inflate(mContext, R.layout.item_message, null);
        }
        ImageView mReadFlagIv = (ImageView) ViewHolderUtil.get(convertView, R.id.iv_is_read);
        TextView mTitleTv = (TextView) ViewHolderUtil.get(convertView, R.id.tv_title);
        TextView mTimeTv = (TextView) ViewHolderUtil.get(convertView, R.id.tv_time);
        
		final MessageBean item = (MessageBean) getItem(position);
		if (item != null) {
			mTitleTv.setText(item.getTitle());
			// Converts the stored time string from the full pattern with seconds to the
			// minute-level pattern given.
			String timeData = StringUtils.formatTimeData("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", item.getTime());
			mTimeTv.setText(timeData);
			// is_read 0 shows the unread icon, and every other value shows the read icon.
			if(item.getIs_read() == 0){
				mReadFlagIv.setImageResource(R.drawable.mail_icon_noread);
			}else{
				mReadFlagIv.setImageResource(R.drawable.mail_icon_read);
			}

			// The listener is set again on every bind, so a recycled row opens the message it now
			// shows and not the one it held before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Changing the flag before notifyDataSetChanged makes the row's icon switch to
					// read right away. The message number is sent as a string extra under
					// "message_no".
					item.setIs_read(1);
					notifyDataSetChanged();
					Intent intent = new Intent(mContext, MessageDetailActivity.class);
					intent.putExtra("message_no", String.valueOf(item.getMessage_no()));
					mContext.startActivity(intent);
				}
			});
			 
		}
		return convertView;
    }
    
}
