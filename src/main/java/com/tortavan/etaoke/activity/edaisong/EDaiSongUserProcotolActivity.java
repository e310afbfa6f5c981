/*
 * Shows the delivery user agreement and records acceptance. Tapping agree stores the flag in
 * mDataPref, returns RESULT_OK and finishes. Leaving by system back or the title bar's left button
 * first checks that flag. A user who has not agreed gets a one-button notice whose OK finishes the
 * screen without setting a result.
 */
package com.tortavan.etaoke.activity.edaisong;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.widget.EtaokeDialog;

public class EDaiSongUserProcotolActivity extends TitleBarActivity implements
        View.OnClickListener, View.OnFocusChangeListener {

    private Button mAgreeBtn;
    private Handler mHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.edaisong_user_procotol);
        setRootViewBackgroundColor(getResColor(R.color.white));
        mHandler = getDefaultHandler();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_agree:
            // Stored before finishing, so later back presses and any code reading the flag see the
            // acceptance.
            mDataPref.setEDaiSongUserProcotol(true);
            setResult(Activity.RESULT_OK);
            finish();
            break;
        }
    }

    @Override
    public View createContentView() {
        View contentView = inflate(R.layout.edaisong_user_procotol);
        mAgreeBtn = (Button)contentView.findViewById(R.id.btn_agree);
        mAgreeBtn.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void onHandleMessage(Message msg) {
    }
    
    @Override
    public void onBackPressed() {
        // A user who already agreed leaves at once; anyone else must confirm through the notice
        // first.
        if (!mDataPref.getEDaiSongUserProcotol()) {
            queryExitUserProcol();
        } else {
            finish();
        }
    }
    
    private void queryExitUserProcol() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(getString(R.string.query_exit_user_procotol));
        builder.setPositiveButtonText(R.string.ok);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // With the negative button hidden, the notice offers only the option to leave.
        builder.setNegativeButtonVisible(false);
        builder.create().show();
    }
    
    @Override
    protected void onDefaultTitlebarLeftClick(View v) {
        // Same check as onBackPressed, so both ways out behave alike.
        if (!mDataPref.getEDaiSongUserProcotol()) {
            queryExitUserProcol();
        } else {
            finish();
        }
    }
}
