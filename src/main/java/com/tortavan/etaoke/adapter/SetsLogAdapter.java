/*
 * Fills a list of desk log entries, one row per DeskLogInfo, from the item_sets_log layout. The
 * caller builds it with a DataPref and passes a list through setData. That method only swaps the
 * reference and does not call notifyDataSetChanged. getView reuses rows through a ViewHolder and
 * stretches a vertical line between entries. It shortens that line on the last row and gives row 0
 * its own icon, color and larger text.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.DeskLogInfo;
import com.tortavan.etaoke.serialize.DataPref;

import java.util.ArrayList;
import java.util.List;

public class SetsLogAdapter extends BaseAdapter {
	private List<DeskLogInfo> dataList = new ArrayList<DeskLogInfo>();
	private LayoutInflater mInflater;
	private Context mContext;
	private DataPref mDataPref;
	
	public SetsLogAdapter(final Context context, final DataPref dataPref) {
		mContext = context;
		mDataPref = dataPref;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Replaces the reference only; with a null list getCount returns 0 and getItem returns null.
	 */
	public void setData(final List<DeskLogInfo> infoList) {
		dataList = infoList;
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(final int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;
        View view = convertView;
		if (view == null) {
			// Inflated with no parent. The ViewHolder is kept in the tag so a recycled row skips
			// the findViewById lookups.
			view = mInflater.inflate(R.layout.item_sets_log, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.lineView.getLayoutParams();
		// On the last row the line gets a fixed height from the title's top: 15 when getIsWeipos
		// is true, otherwise 10. This keeps it from running below the final entry. Every other row
		// stretches it from the title's top to the bottom of the log text.
		if (position == dataList.size() - 1) {
			if (mDataPref.getIsWeipos()) {
				params.height = 15;
			} else {
				params.height = 10;
			}
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
		} else {
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_log_info);
		}
		holder.lineView.setLayoutParams(params);
		DeskLogInfo dataInfo = dataList.get(position);
		if (dataInfo != null) {
			String infoTime = dataInfo.getDeskLogTime();
			String infoName = dataInfo.getOperatorName();
			if (infoTime != null) {
				// Shown as "time/name". When the time is null, the row keeps whatever text it
				// already had.
				holder.logTimeAndName.setText(infoTime +"/" + infoName);
			}
			String logInfo = dataInfo.getDeskLogInfo();
			// Row 0 is styled as the current event with its own icon, yellow text and the large
			// font. The font is converted from px to dip because setTextSize takes scaled units by
			// default.
			if (position == 0) {
				holder.logImg.setImageResource(R.drawable.icon_sets_log_current_event_normal);
				if (logInfo != null) {
					holder.logInfo.setText(logInfo);
					holder.logInfo.setTextColor(mContext.getResources().getColor(R.color.yellow_content_color));
					float txtLargeSize = mContext.getResources().getDimension(R.dimen.font_large_size);
					holder.logInfo.setTextSize(TortavanBaseActivity.px2dip(mContext, txtLargeSize));
				}
			} else {
				holder.logImg.setImageResource(R.drawable.icon_sets_log_event_normal);
				if (logInfo != null) {
					holder.logInfo.setText(logInfo);
					holder.logInfo.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_9));
				}
			}
		}
		return view;
	}
	
	private static class ViewHolder  {
        public TextView logTimeAndName;
        public TextView logInfo;
        public ImageView logImg;
        public RelativeLayout titleLayout;
        public View lineView;

        ViewHolder(final View view) {
        	logTimeAndName = (TextView) view.findViewById(R.id.tv_log_time_and_name);
        	logInfo = (TextView) view.findViewById(R.id.tv_log_info);
        	logImg = (ImageView) view.findViewById(R.id.iv_current_log);
        	titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        	lineView = view.findViewById(R.id.v_line);
        }
	}
}
