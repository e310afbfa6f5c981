/*
 * Edits the header and footer text printed on receipts. createContentView fills both fields from
 * mDataPref. The save button writes both back in one setPrintNote call and closes the screen;
 * leaving any other way keeps the stored text unchanged.
 */
package com.tortavan.etaoke.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortavan.etaoke.R;

/**
 * 
 * 打印小票备注信息设置Activity
 * 
 */
public class PrintNoteSettingActivity extends TitleBarActivity {

	private EditText etNoteHeader;
	private EditText etNoteFooter;
	private Button btnSave;

	@Override
	public View createContentView() {
		setDefaultTitleBarTitle(R.string.print_note_setting);
		View view = inflate(R.layout.activity_print_note_setting);
		etNoteHeader = (EditText) view.findViewById(R.id.et_note_header);
		etNoteFooter = (EditText) view.findViewById(R.id.et_note_footer);
		btnSave = (Button) view.findViewById(R.id.btn_save);
		etNoteHeader.setText(mDataPref.getPrintNoteHeader());
		etNoteFooter.setText(mDataPref.getPrintNoteFooter());
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClick(v);
			}
		});
		return view;
	}

	protected void onSaveClick(View v) {
		// Both values are stored exactly as typed, with no check, so empty text is saved too.
		mDataPref.setPrintNote(etNoteHeader.getText().toString(), etNoteFooter.getText().toString());
		finish();
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	/**
	 * The right title-bar action is overridden to do nothing on this screen.
	 */
	@Override
	protected void onDefaultTitleBarRightClick(View v) {
	}

}
