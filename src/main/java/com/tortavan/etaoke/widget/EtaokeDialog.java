/*
 * Builds dialogs from one layout, R.layout.etaoke_dialog, with a title bar, a message or custom
 * content view, and a two-button bar. Builder collects the options, and create() makes a fresh
 * dialog through newDialog(), applies only the options that were set, and wires both buttons
 * through bindButton. Each button click runs its listener, if there is one, and then always
 * dismisses the dialog, so a listener cannot keep it open. Subclass builders can override
 * newDialog() to return their own dialog type and can use mContext and mNegativeVisible.
 */
package com.tortavan.etaoke.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;

/**
 * 通用对话框：标题栏、文字或自定义内容、底部两个按钮（确定/取消），只能经 {@link Builder} 创建。
 * 按钮点击先回调监听（可为空），再关闭对话框。TortaVanDialog、TortaVanTipDialog 与本类共用 Builder。
 */
public class EtaokeDialog extends Dialog {

	public EtaokeDialog(Context context) {
		super(context, R.style.dialog);
	}

	public static class Builder {
		protected final Context mContext;
		private CharSequence mTitle;
		private boolean mTitleVisible = true;
		/**
		 * Null keeps the title colour from the layout; the two background colours follow the same
		 * rule.
		 */
		private Integer mTitleColor;
		private CharSequence mTextContent;
		private View mContentView;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private ColorStateList mPositiveTextColor;
		private ColorStateList mNegativeTextColor;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		private DialogInterface.OnDismissListener mDismissListener;
		protected boolean mNegativeVisible = true;
		private Integer mBackgroundColor;
		private Integer mBottomBackgroundColor;

		public Builder(Context context) {
			mContext = context;
			// Button labels start as the confirm and cancel string resources and change only
			// through the text setters.
			mPositiveText = context.getString(R.string.confirm);
			mNegativeText = context.getString(R.string.cancel);
		}

		public Builder setTitle(int resId) {
			return setTitle(mContext.getString(resId));
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setTitleVisible(boolean visible) {
			mTitleVisible = visible;
			return this;
		}

		public Builder setTitleColor(int color) {
			mTitleColor = color;
			return this;
		}

		public Builder setTextContent(int resId) {
			return setTextContent(mContext.getString(resId));
		}

		public Builder setTextContent(CharSequence text) {
			mTextContent = text;
			return this;
		}

		/** @param isHtml true 时按 HTML 解析文字 */
		public Builder setTextContent(String text, boolean isHtml) {
			// With isHtml the text becomes the Spanned from Html.fromHtml; null text is passed on
			// as null either way.
			return setTextContent(isHtml && text != null ? Html.fromHtml(text) : text);
		}

		/** 自定义内容，取代文字 */
		public Builder setContentView(View view) {
			// When set, create() empties the content frame and puts this view there, matching the
			// parent's width and wrapping its height.
			mContentView = view;
			return this;
		}

		public Builder setPositiveButtonText(int resId) {
			return setPositiveButtonText(mContext.getString(resId));
		}

		public Builder setPositiveButtonText(String text) {
			mPositiveText = text;
			return this;
		}

		public Builder setNegativeButtonText(int resId) {
			return setNegativeButtonText(mContext.getString(resId));
		}

		public Builder setNegativeButtonText(String text) {
			mNegativeText = text;
			return this;
		}

		public Builder setPositiveButtonTextColor(ColorStateList color) {
			mPositiveTextColor = color;
			return this;
		}

		public Builder setNegativeButtonTextColor(ColorStateList color) {
			mNegativeTextColor = color;
			return this;
		}

		public Builder setNegativeButtonTextColor(int color) {
			return setNegativeButtonTextColor(ColorStateList.valueOf(color));
		}

		public Builder setPositiveButtonListener(DialogInterface.OnClickListener listener) {
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButtonListener(DialogInterface.OnClickListener listener) {
			mNegativeListener = listener;
			return this;
		}

		/** false 时只显示确定按钮 */
		public Builder setNegativeButtonVisible(boolean visible) {
			mNegativeVisible = visible;
			return this;
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			mDismissListener = listener;
			return this;
		}

		public Builder setBackgroundColor(int color) {
			mBackgroundColor = color;
			return this;
		}

		public Builder setBottomBackgroundColor(int color) {
			mBottomBackgroundColor = color;
			return this;
		}

		protected EtaokeDialog newDialog() {
			return new EtaokeDialog(mContext);
		}

		public EtaokeDialog create() {
			final EtaokeDialog dialog = newDialog();
			// setContentView must come first, because every findViewById below looks up ids from
			// this layout.
			dialog.setContentView(R.layout.etaoke_dialog);

			TextView title = (TextView) dialog.findViewById(android.R.id.title);
			title.setText(mTitle);
			if (mTitleColor != null) {
				title.setTextColor(mTitleColor);
			}
			// The title bar and its divider are shown or hidden together, so no stray line is left
			// behind.
			int titleVisibility = mTitleVisible ? View.VISIBLE : View.GONE;
			dialog.findViewById(R.id.dlg_title_bar).setVisibility(titleVisibility);
			dialog.findViewById(R.id.dlg_title_bar_divider).setVisibility(titleVisibility);

			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			message.setText(mTextContent);
			if (mContentView != null) {
				FrameLayout content = (FrameLayout) dialog.findViewById(R.id.dlg_content);
				content.removeAllViews();
				// A View can have only one parent, for example a dialog from an earlier create()
				// call, so it is detached first; otherwise addView would throw
				// IllegalStateException.
				if (mContentView.getParent() != null) {
					((ViewGroup) mContentView.getParent()).removeView(mContentView);
				}
				content.addView(mContentView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (mBackgroundColor != null) {
				dialog.findViewById(R.id.dlg_root).setBackgroundColor(mBackgroundColor);
			}
			if (mBottomBackgroundColor != null) {
				dialog.findViewById(R.id.dlg_button_bar).setBackgroundColor(mBottomBackgroundColor);
			}

			bindButton(dialog, (Button) dialog.findViewById(android.R.id.button1), mPositiveText,
					mPositiveTextColor, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			Button negative = (Button) dialog.findViewById(android.R.id.button2);
			bindButton(dialog, negative, mNegativeText, mNegativeTextColor, mNegativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// Hiding the cancel button also hides the divider between the buttons, leaving the
			// confirm button alone.
			if (!mNegativeVisible) {
				negative.setVisibility(View.GONE);
				dialog.findViewById(R.id.dlg_button_divider).setVisibility(View.GONE);
			}
			if (mDismissListener != null) {
				dialog.setOnDismissListener(mDismissListener);
			}
			return dialog;
		}

		/**
		 * which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener shared by both buttons can
		 * tell them apart.
		 */
		private static void bindButton(final Dialog dialog, Button button, CharSequence text,
				ColorStateList color, final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			if (color != null) {
				button.setTextColor(color);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Runs after the listener; a dismiss listener set on the dialog fires from
					// here.
					dialog.dismiss();
				}
			});
		}
	}
}
