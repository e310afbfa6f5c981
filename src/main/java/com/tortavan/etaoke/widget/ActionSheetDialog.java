/*
 * Bottom-anchored action sheet dialog with an optional title, cancel button and destructive button
 * above a list or grid of buttons built from resource ids. The constructors only store their
 * arguments; the views are looked up and wired in initActionSheet, which onCreate runs after
 * setting the content layout. Taps on the list, the grid and the destructive button all go to one
 * OnActionSheetShareClickListener, which is read at click time, so it may be set after
 * construction. Only the cancel button dismisses the dialog itself.
 */
package com.tortavan.etaoke.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.Tools;

public class ActionSheetDialog extends Dialog {

	/**
	 * Resource ids for the buttons: string ids in LIST mode, where they become text, and drawable
	 * ids in GRID mode, where they become images.
	 */
	private int[] mButtons;
	private Context mContext;
	private ListView lvActionSheet;
	private GridView gvActionSheet;
	private TextView tvTitle, tvCancelButton;
    private LAYOUT_MODE layoutMode = LAYOUT_MODE.LIST;
	/**
	 * Position passed to the listener when the destructive button is tapped, kept apart from list
	 * and grid positions, which start at 0.
	 */
	public static final int ACTIONSHEET_DESTRUCTIVE_BUTTON_INDEX = -1;

	private TextView tvDestructiveButton;
	private OnActionSheetShareClickListener mOnActionSheetClickListener;
	private String title, cancelButtonTitle, destructiveButtonTitle;

    /**
     * Leaves the listener null; set it later with setOnActionSheetClickListener, or taps are
     * ignored.
     */
    public ActionSheetDialog(Context context, String title, String cancelButtonTitle, String destructiveButtonTitle, int[] resIdsArray, LAYOUT_MODE mode) {
        this(context, title, cancelButtonTitle, destructiveButtonTitle, resIdsArray, mode, null);
    }
	
	public ActionSheetDialog(Context context, String title, String cancelButtonTitle, String destructiveButtonTitle, 
			int[] mButtons, LAYOUT_MODE layoutMode,
			OnActionSheetShareClickListener listener) {
		super(context, R.style.ActionSheet_Dialog);
		this.mContext = context;
		this.title = title;
		this.cancelButtonTitle = cancelButtonTitle;
		this.destructiveButtonTitle = destructiveButtonTitle;
		this.mButtons = mButtons;
		this.layoutMode = layoutMode;
		this.mOnActionSheetClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.actionsheet_layout);
		initActionSheet();
		// Gravity and width are set on the window after the content exists, pinning the sheet to
		// the bottom and stretching it to the width Tools.getDeviceWidth reports.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().getAttributes().width = Tools.getDeviceWidth(mContext);
	}

	/**
	 * Must run after setContentView, since every view is found through the window's decor view. A
	 * null or empty title or button title hides that view instead of showing blank text.
	 */
	public void initActionSheet() {
		View rootView = getWindow().getDecorView();
		tvTitle = (TextView) rootView.findViewById(R.id.actionsheet_title);
		if(title != null && !"".equals(title)) {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		
		tvCancelButton = (TextView) rootView.findViewById(R.id.actionsheet_cancel);
		if(cancelButtonTitle != null && !"".equals(cancelButtonTitle)) {
			tvCancelButton.setText(cancelButtonTitle);
			tvCancelButton.setVisibility(View.VISIBLE);
			tvCancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			tvCancelButton.setVisibility(View.GONE);
		}
		
		tvDestructiveButton = (TextView) rootView.findViewById(R.id.actionsheet_destructive);
		if(destructiveButtonTitle != null && !"".equals(destructiveButtonTitle)) {
			tvDestructiveButton.setText(destructiveButtonTitle);
			tvDestructiveButton.setVisibility(View.VISIBLE);
			tvDestructiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mOnActionSheetClickListener != null) {
						// No AdapterView exists for this button, so parent is null, position is -1
						// and id is the button's view id; the dialog stays open.
						mOnActionSheetClickListener.onActionSheetItemClick(null, view, ACTIONSHEET_DESTRUCTIVE_BUTTON_INDEX, view.getId()); 
					}
				}
			});
		} else {
			tvDestructiveButton.setVisibility(View.GONE);
		}
		
		lvActionSheet = (ListView) rootView.findViewById(R.id.lv_actionsheet_buttons);
		gvActionSheet = (GridView) rootView.findViewById(R.id.gv_actionsheet_buttons);
		// Only the selected mode's container is shown and given an adapter; if layoutMode is null,
		// neither branch runs and no buttons are bound.
		if(layoutMode == LAYOUT_MODE.LIST) {
			lvActionSheet.setVisibility(View.VISIBLE);
			gvActionSheet.setVisibility(View.GONE);
			
			lvActionSheet.setAdapter(new ListModeAdapter(mContext, mButtons));
			lvActionSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(mOnActionSheetClickListener != null) {
						// The id here equals the position, because both adapters return the
						// position from getItemId.
						mOnActionSheetClickListener.onActionSheetItemClick(parent, view, position, id);
					}
				}
				
			});
		} else if(layoutMode == LAYOUT_MODE.GRID) {
			gvActionSheet.setVisibility(View.VISIBLE);
			lvActionSheet.setVisibility(View.GONE);
			
			gvActionSheet.setAdapter(new GridModeAdapter(mContext, mButtons));
			gvActionSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if(mOnActionSheetClickListener != null) {
						mOnActionSheetClickListener.onActionSheetItemClick(parent, view, position, id);
					}
				}
				
			});
		}
	}
	
	public void setOnActionSheetClickListener(OnActionSheetShareClickListener listener) {
		this.mOnActionSheetClickListener = listener;
	}
	
	/**
	 * Renders each resource id as an image; convertView is reused with its ImageView kept in the
	 * tag, so findViewById runs only once per inflated cell.
	 */
	class GridModeAdapter extends BaseAdapter {
			
			private Context context;
			private int[] buttons;
			
			public GridModeAdapter(Context context, int[] buttons){
				super();
				this.context = context;
				this.buttons = buttons;
			}
			
			public int getCount() {
				// A null array gives an empty grid rather than an error.
				return buttons == null ? 0 : buttons.length;
			}

			public Object getItem(int position) {
				return buttons[position];
			}

			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView holderView;
				if(convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.actionsheet_grid_button, null);
					holderView = (ImageView) convertView.findViewById(R.id.actionsheet_button);
					convertView.setTag(holderView);
				} else {
					holderView = (ImageView) convertView.getTag();
				}
				// getItem boxes the int, so it is unboxed again for setImageResource.
				holderView.setImageResource((Integer) getItem(position));
				return convertView;
			}
			
		}
	
	/**
	 * Same as GridModeAdapter, but each resource id is treated as a string id and shown as text.
	 */
	class ListModeAdapter extends BaseAdapter {
		
		private Context context;
		private int[] buttons;
		
		public ListModeAdapter(Context context, int[] buttons){
			super();
			this.context = context;
			this.buttons = buttons;
		}
		
		public int getCount() {
			return buttons == null ? 0 : buttons.length;
		}

		public Object getItem(int position) {
			return buttons[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView holderView;
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.actionsheet_list_button, null);
				holderView = (TextView) convertView.findViewById(R.id.actionsheet_button);
				convertView.setTag(holderView);
			} else {
				holderView = (TextView) convertView.getTag();
			}
			// The Integer cast selects setText(int), which shows the string resource rather than
			// the number.
			holderView.setText((Integer) getItem(position));
			return convertView;
		}
		
	}

	/**
	 * Receives every tap; for the destructive button, parent is null and position is
	 * ACTIONSHEET_DESTRUCTIVE_BUTTON_INDEX.
	 */
	public interface OnActionSheetShareClickListener {
		public void onActionSheetItemClick(AdapterView<?> parent, View view,
				int position, long id);
	}
	
	public enum LAYOUT_MODE {
		LIST,
		GRID,
	}

}
