/*
 * Builds an EtaokeDialog and a TortaVanTipDialog on a Robolectric activity and drives them through
 * buttons found under the framework ids android.R.id.button1 (positive) and button2.
 */
package com.tortavan.etaoke.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EtaokeDialogTest {

	/** 确认框：点确定回调 BUTTON_POSITIVE 并关闭；提示框只有一个按钮 */
	@Test
	public void positiveButtonCallsBackAndDismissesAndTipDialogHasOneButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener write back its which value, since
		// captured locals must be final; 0 matches none of the BUTTON_ constants.
		final int[] which = { 0 };
		Dialog dialog = new EtaokeDialog.Builder(activity)
				.setTitleVisible(false)
				.setTextContent("退出？")
				.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						which[0] = w;
					}
				}).create();
		dialog.show();
		assertEquals(View.VISIBLE, dialog.findViewById(android.R.id.button2).getVisibility());
		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
		// The listener does not dismiss, so the dialog must close itself after calling it back.
		assertFalse(dialog.isShowing());

		Dialog tip = new TortaVanTipDialog.Builder(activity).setTextContent("好").create();
		tip.show();
		assertTrue(tip.isShowing());
		// The tip dialog must hide button2 entirely (GONE, not INVISIBLE) and still close on
		// button1.
		assertEquals(View.GONE, tip.findViewById(android.R.id.button2).getVisibility());
		tip.findViewById(android.R.id.button1).performClick();
		assertFalse(tip.isShowing());
	}
}
