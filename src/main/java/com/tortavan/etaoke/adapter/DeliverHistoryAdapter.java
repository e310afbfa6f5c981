/*
 * Shows a delivery history as a vertical timeline of rows, each with a time, status message, dot
 * icon and connecting line. The row at position 0 is styled as the current event, with its own
 * icon, highlight color and larger text. The last row's line is cut to a short fixed height, whose
 * value depends on DataPref's getIsWeipos flag. setData swaps the list without notifying the list
 * view.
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
import com.tortavan.etaoke.model.DeliverHistoryInfo;
import com.tortavan.etaoke.serialize.DataPref;

import java.util.ArrayList;
import java.util.List;

public class DeliverHistoryAdapter extends BaseAdapter {
    
    private Context mContext;
    private DataPref mDataPref;
    /**
     * The list starts empty; setData may replace it with null, which getCount and getItem treat as
     * an empty list.
     */
    private List<DeliverHistoryInfo> dataList = new ArrayList<DeliverHistoryInfo>();
    
    private LayoutInflater mInflater;
    
    public DeliverHistoryAdapter(Context context, DataPref dataPref) {
        this.mContext = context;
        this.mDataPref = dataPref;
        mInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * This does not notify the list view, so the caller must call notifyDataSetChanged after it.
     */
    public void setData(List<DeliverHistoryInfo> dataList) {
        this.dataList = dataList;
    }
    
    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_deliver_histroy, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These are the line view's own layout params, changed in place and then set back below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.lineView.getLayoutParams();
        // The last row gets only a short stub starting at the title's top, so the timeline line
        // ends at the final event. Every other row's line spans from the title's top to the
        // message's bottom, linking it to the next row.
        if(position == dataList.size() - 1) {
            if(mDataPref.getIsWeipos()) {
                // The stub height is in raw pixels: 15 when getIsWeipos is true, otherwise 10.
                params.height = 15;
            }else {
                params.height = 10;
            }
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
        } else {
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_deliver_msg);
        }
        holder.lineView.setLayoutParams(params);
        DeliverHistoryInfo deliveryInfo = dataList.get(position);
        if(deliveryInfo != null) {
            String time = deliveryInfo.getDeliverTime();
            String statusMsg = deliveryInfo.getDeliverStatusMsg();
            // A null time or message leaves the reused view's existing text in place.
            if(time != null) {
                holder.tvDeliverTime.setText(time);
            }
            // The first entry is treated as the current event: it gets the current-event icon,
            // yellow_content_color and the large font. The size is converted through px2dip
            // because setTextSize reads sp.
            if(position == 0) {
                holder.logImg.setImageResource(R.drawable.icon_sets_log_current_event_normal);
                if(statusMsg != null) {
                    holder.tvDeliverMsg.setText(statusMsg);
                    holder.tvDeliverMsg.setTextColor(mContext.getResources().getColor(R.color.yellow_content_color));
                    float sTextSize = mContext.getResources().getDimension(R.dimen.font_large_size);
                    holder.tvDeliverMsg.setTextSize(TortavanBaseActivity.px2dip(mContext, sTextSize));
                }
            }else {
                // Earlier events get the normal icon and the gray color, but their text size is
                // not set here.
                holder.logImg.setImageResource(R.drawable.icon_sets_log_event_normal);
                if(statusMsg != null) {
                    holder.tvDeliverMsg.setText(statusMsg);
                    holder.tvDeliverMsg.setTextColor(mContext.getResources().getColor(R.color.text_color_gray_9));
                }
            }
        }
        return convertView;
    }
    
    /**
     * Looks up the row's child views once, at construction, so recycled rows reuse them through
     * the view's tag.
     */
    private static class ViewHolder {
        
        public TextView tvDeliverTime;
        public TextView tvDeliverMsg;
        public ImageView logImg;
        public RelativeLayout titleLayout;
        public View lineView;
        
        ViewHolder(View view) {
            tvDeliverTime = (TextView) view.findViewById(R.id.tv_deliver_time);
            tvDeliverMsg = (TextView) view.findViewById(R.id.tv_deliver_msg);
            logImg = (ImageView) view.findViewById(R.id.iv_current_log);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
            lineView = (View) view.findViewById(R.id.v_line);
        }
    }
    
}
