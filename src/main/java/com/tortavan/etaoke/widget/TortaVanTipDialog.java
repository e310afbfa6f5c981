/*
 * Extends the same builder chain one level down; the builder's constructor switches the negative
 * button off by default.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;

/**
 * 单按钮提示框：只有确定按钮，其余同 {@link TortaVanDialog}。
 */
public class TortaVanTipDialog extends TortaVanDialog {

	public TortaVanTipDialog(Context context) {
		super(context);
	}

	public static class Builder extends TortaVanDialog.Builder {

		public Builder(Context context) {
			super(context);
			// Set in the constructor, before any caller configures the builder, so each tip dialog
			// starts with the negative button hidden.
			mNegativeVisible = false;
		}

		@Override
		protected EtaokeDialog newDialog() {
			return new TortaVanTipDialog(mContext);
		}

		@Override
		public TortaVanTipDialog create() {
			return (TortaVanTipDialog) super.create();
		}
	}
}
