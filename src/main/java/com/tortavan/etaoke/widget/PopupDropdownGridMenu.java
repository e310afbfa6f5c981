/*
 * Shows a grid of options as a dropdown under an anchor view, with a small arrow placed by a left
 * margin and one item marked as selected. Callers set a DropdwonMenuAdapter, whose rows learn
 * their selected state from isSelected, and then call showDropdown, which records the default
 * selection and the anchor before showing. An item click dismisses the window and reports the
 * position and adapter item to the OnMenuSelectedListener. Every dismissal also passes through
 * onDismiss, which forwards to the caller's own dismiss listener and reports
 * onMenuNothingSelected.
 */
package com.tortavan.etaoke.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.ETKSimpleAdapter;

import java.util.List;

@SuppressLint("NewApi")
public class PopupDropdownGridMenu<T> extends PopupWindow implements
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	/**
	 * A grid cell that keeps a checked flag for the grid's choice mode and mirrors it onto the
	 * last CheckedTextView child added. setChecked and toggle need such a child to be present.
	 */
	public static class CheckedableLinearLayout extends LinearLayout implements
			Checkable {
		private boolean mChecked;
		private CheckedTextView mTextView;

		public CheckedableLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public CheckedableLinearLayout(Context context) {
			super(context);
		}

		@Override
		public void addView(View child, int index,
				android.view.ViewGroup.LayoutParams params) {
			if (child instanceof CheckedTextView) {
				mTextView = (CheckedTextView) child;
			}
			super.addView(child, index, params);
		}

		public void setChecked(boolean checked) {
			mTextView.setChecked(checked);
			mChecked = checked;
		}

		public boolean isChecked() {
			return mChecked;
		}

		public void toggle() {
			// Flips the text view, then setChecked writes the flipped flag to it again; both end
			// at !mChecked when they started out equal.
			mTextView.toggle();
			setChecked(!mChecked);
		}
	}

	public static abstract class DropdwonMenuAdapter<T> extends
			ETKSimpleAdapter<T> {
		private PopupDropdownGridMenu<T> mWindow;

		public DropdwonMenuAdapter(Context context,
				PopupDropdownGridMenu<T> window) {
			super(context);
			this.mWindow = window;
		}

		public DropdwonMenuAdapter(Context context, List<T> list,
				PopupDropdownGridMenu<T> window) {
			super(context, list);
			this.mWindow = window;
		}

		@Override
		public final View getItemView(T t, int position, View convertView,
				ViewGroup parent) {
			// Final, so subclasses implement the five-argument form instead. The selected state is
			// looked up from the window by position each time a row is bound.
			return getItemView(t, position, convertView, parent,
					mWindow.isSelected(t, position));
		}

		/**
		 * 得到真实的{@link View}
		 */
		public abstract View getItemView(T t, int position, View convertView,
				ViewGroup parent, boolean selected);
	}

	public static interface OnMenuSelectedListener<T> {
		void onMenuItemSelected(int position, T t,
				PopupDropdownGridMenu<T> view, View anchorView);

		void onMenuNothingSelected(PopupDropdownGridMenu<T> view, View anchorView);
	}

	private GridView mGrid;
	private DropdwonMenuAdapter<T> mAdapter;
	private OnMenuSelectedListener<T> mOnItemSelectedListener;
	private int mId;
	/**
	 * The index isSelected uses to style rows. It is set by showDropdown or setSelectedIndex,
	 * never by an item click.
	 */
	private int mSelectedIndex;
	/**
	 * The caller's dismiss listener. The superclass listener is always this object, because
	 * setOnDismissListener is overridden to store here instead.
	 */
	private OnDismissListener mUserDismissListener;
	private Activity mContext;
	private ImageView mArrow;
	/**
	 * The anchor from the last showDropdown, handed back in both listener callbacks. It is null
	 * before the first show.
	 */
	private View mAnchorView;

	public PopupDropdownGridMenu(Activity context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		View contentView = mContext.getLayoutInflater().inflate(
				R.layout.widget_dropdown_grid_menu, null, false);
		setContentView(contentView);
		// Registers this object through super, because the overridden setOnDismissListener only
		// stores the caller's listener.
		super.setOnDismissListener(this);

		mGrid = (GridView) contentView.findViewById(R.id.grid_menu);
		mGrid.setOnItemClickListener(this);
		mGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		mArrow = (ImageView) contentView.findViewById(R.id.iv_menu_arrow);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		// A non-null background lets PopupWindow close on outside touches and on the back key.
		setBackgroundDrawable(new BitmapDrawable());

		setSelectMode();
	}

	/**
	 * mId is only stored and returned here.
	 */
	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	@SuppressLint("NewApi")
	private void setSelectMode() {
		// Single-choice mode is applied only on API 11 and newer; on older versions setItemChecked
		// in showDropdown is skipped as well.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		}
	}

	/**
	 * Marks the grid item checked without changing mSelectedIndex, so isSelected still reports the
	 * index from showDropdown.
	 */
	public void setSelection(int position) {
		mGrid.setItemChecked(position, true);
	}

	public void setAdapter(DropdwonMenuAdapter<T> adapter) {
		this.mAdapter = adapter;
		mGrid.setAdapter(adapter);
	}

	public void setOnItemSelectedListener(
			OnMenuSelectedListener<T> onItemSelectedListener) {
		this.mOnItemSelectedListener = onItemSelectedListener;
	}

	/**
	 * Only the position is compared; t is ignored.
	 */
	public boolean isSelected(T t, int position) {
		return position == mSelectedIndex;
	}

	/**
	 * arrowMarginLeft is the arrow's left margin in pixels. x and y are offsets passed to
	 * showAsDropDown relative to the anchor.
	 */
	public void showDropdown(View v, int arrowMarginLeft, int x, int y,
			int defaultSelected) {
		ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) mArrow
				.getLayoutParams();
		lp.leftMargin = arrowMarginLeft;
		mArrow.setLayoutParams(lp);
		mArrow.setVisibility(View.VISIBLE);
		// 4dp rounded to pixels. For example, density 2.0 gives (int)(8.5) = 8, so the popup is
		// placed 8 px higher than y alone would put it.
		int verticalOffest = (int) (4 * mContext.getResources()
				.getDisplayMetrics().density + 0.5f);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mGrid.setItemChecked(defaultSelected, true);
		}
		mSelectedIndex = defaultSelected;
		mAnchorView = v;
		super.showAsDropDown(v, x, -verticalOffest + y);
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public void setSelectedIndex(int mSelectedIndex) {
		this.mSelectedIndex = mSelectedIndex;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// dismiss reaches onDismiss, so for a click the listener receives onMenuNothingSelected as
		// well as onMenuItemSelected.
		dismiss();
		if (this.mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onMenuItemSelected(position,
					mAdapter.getItem(position), this, mAnchorView);
		}
	}

	@Override
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.mUserDismissListener = onDismissListener;
	}

	@Override
	public void onDismiss() {
		if (mUserDismissListener != null) {
			mUserDismissListener.onDismiss();
		}
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onMenuNothingSelected(this, mAnchorView);
		}
	}

}
