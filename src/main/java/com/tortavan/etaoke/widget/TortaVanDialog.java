/*
 * Reuses EtaokeDialog and its builder, overriding only the factory method so the builder's
 * create() produces a TortaVanDialog.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;

/**
 * 白底样式的两按钮对话框（按钮文字颜色用 ColorStateList），构建方式与 {@link EtaokeDialog} 相同。
 */
public class TortaVanDialog extends EtaokeDialog {

	public TortaVanDialog(Context context) {
		super(context);
	}

	public static class Builder extends EtaokeDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		protected EtaokeDialog newDialog() {
			return new TortaVanDialog(mContext);
		}

		/**
		 * The cast holds only while the base create() returns the instance built by newDialog().
		 */
		@Override
		public TortaVanDialog create() {
			return (TortaVanDialog) super.create();
		}
	}
}
