/*
 * Screen for turning the takeout business on or off, accepting its protocol, and checking or
 * applying for the E代送 delivery service. createContentView binds the views and wires the
 * listeners, then onCreate restores the saved open state and audit code from mDataPref. Two flags,
 * agreement and isOpenTakeout, gate the takeout actions: the switch needs agreement, and the
 * platform entry needs both. Toggling sends an UpdateBusinessStatusProtocol request;
 * onHandleMessage flips and saves the flags on message 12347 and only reports failure on 12348.
 * Protocol acceptance and the delivery application come back through onActivityResult.
 */
package com.tortavan.etaoke.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.edaisong.ApplyRegEDaiSongActivity;
import com.tortavan.etaoke.net.protocol.UpdateBusinessStatusProtocol;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;

/**
 * 类描述：管理外卖业务（废除）
 */
@Deprecated
public class BusinessManageActivity extends TitleBarActivity implements View.OnClickListener {

    private View contentView;

    private ImageView takeoutSwitchIV;
    private TextView mEdsOpenStatusTv;
    private LinearLayout protocolLayout;
    private RelativeLayout mEdsRl;
    private ImageView protocolImg;
    private RelativeLayout platformLayout;
    private ImageView platformNormalIV;
    private ImageView platformPressedIV;
    private TextView platformTV;
    private TextView platformIntroduce;
    private TextView takeoutStatusTV;

    /**
     * True once the takeout service is on; loaded from saved data in onCreate and flipped only by
     * message 12347 in onHandleMessage.
     */
    private boolean isOpenTakeout;
    /**
     * Whether the protocol checkbox is ticked. It is set by result 8195 from
     * TakeoutProtocolActivity, by a saved open state or by a successful opening, and cleared by
     * tapping the ticked box or by a successful closing.
     */
    private boolean agreement;
    /**
     * Request code for ApplyRegEDaiSongActivity, distinct from the protocol request code 8194 so
     * onActivityResult can tell the two results apart.
     */
    public static final int REQUEST_OPEN_EDS_CODE = 102;

    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_restaurant_manage);
        takeoutSwitchIV = (ImageView) contentView.findViewById(R.id.iv_takeout_redirect);
        takeoutStatusTV = (TextView) contentView.findViewById(R.id.tv_takeout_redirect);
        protocolLayout = (LinearLayout) contentView.findViewById(R.id.ll_protocol_agreement);
        protocolImg = (ImageView) contentView.findViewById(R.id.iv_protocol_agreement);
        platformLayout = (RelativeLayout) contentView.findViewById(R.id.rl_platform_mode);
        platformNormalIV = (ImageView) contentView.findViewById(R.id.iv_platform_redirect_normal);
        platformPressedIV = (ImageView) contentView.findViewById(R.id.iv_platform_redirect_pressed);
        platformTV = (TextView) contentView.findViewById(R.id.tv_platform_title);
        platformIntroduce = (TextView) contentView.findViewById(R.id.tv_platform_introduce);

        mEdsRl = (RelativeLayout) contentView.findViewById(R.id.rl_eds_function);
        mEdsRl.setOnClickListener(this);
        mEdsOpenStatusTv = (TextView) contentView.findViewById(R.id.tv_eds_apply);
        // The label reflects the status stored at creation time; 0, 1, 2 and -3 each pick a
        // different string, and any other value leaves the layout's own text.
        int status = mDataPref.getEDaiSongOpenStatus();

        if (status == 0) {
            mEdsOpenStatusTv.setText(getString(R.string.rightnow_applyfor_string));
        } else if (1 == status) {
            mEdsOpenStatusTv.setText(getString(R.string.check_business_doing_title));
        } else if (2 == status) {
            mEdsOpenStatusTv.setText(getString(R.string.already_open));
        } else if (-3 == status) {
            mEdsOpenStatusTv.setText(getString(R.string.open_edaisong_error));
        }

        // The pressed look is handled by hand instead of with a click listener; returning true on
        // ACTION_DOWN keeps the rest of the gesture coming to this listener.
        platformLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        platformLayout.setBackgroundResource(R.drawable.bg_common_btn_normal);
                        platformLayout.setPadding(0, dip2px(5), 0, dip2px(5));
                        platformNormalIV.setVisibility(View.GONE);
                        platformPressedIV.setVisibility(View.VISIBLE);
                        platformTV.setTextColor(getResColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        platformLayout.setBackgroundResource(R.drawable.bg_white_content_normal);
                        platformLayout.setPadding(0, dip2px(5), 0, dip2px(5));
                        platformNormalIV.setVisibility(View.VISIBLE);
                        platformPressedIV.setVisibility(View.GONE);
                        platformTV.setTextColor(getResColor(R.color.dish_name));
                        // The pressed look is already undone, so an early return still leaves the
                        // entry looking normal. Because DOWN was consumed, lifting the finger runs
                        // these checks wherever the finger ends up.
                        if (!agreement){
                            // 需要同意协议
                            showCenterToast(R.string.protocol_hint,Toast.LENGTH_SHORT);
                            return true;
                        }
                        if (!isOpenTakeout){
                            // 需要开启外卖功能
                            showCenterToast(R.string.takeout_business_check,Toast.LENGTH_SHORT);
                            return true;
                        }
                        // Both flags hold here; this screen finishes after starting
                        // TakeoutBusinessActivity, so going back does not return to it.
                        Intent intent = new Intent(BusinessManageActivity.this, TakeoutBusinessActivity.class);
                        startActivity(intent);
                        BusinessManageActivity.this.finish();
                        break;
                    // A cancelled gesture only restores the normal look and never navigates.
                    case MotionEvent.ACTION_CANCEL:
                        platformLayout.setBackgroundResource(R.drawable.bg_white_content_normal);
                        platformLayout.setPadding(0, dip2px(5), 0, dip2px(5));
                        platformNormalIV.setVisibility(View.VISIBLE);
                        platformPressedIV.setVisibility(View.GONE);
                        platformTV.setTextColor(getResColor(R.color.dish_name));
                        break;
                }

                return true;
            }
        });

        takeoutSwitchIV.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.business_manage);
        // 本地保存开店状态
        boolean isOpened = mDataPref.getBusinessData();
        // Uses protocolImg and the other view fields, so createContentView must have bound them by
        // now. A saved open state implies the protocol was accepted, so both flags are restored
        // together.
        if (isOpened) {
            agreement = true;
            protocolImg.setImageResource(R.drawable.checkbox_protocol_checked);
            isOpenTakeout = true;
            takeoutSwitchIV.setBackgroundResource(R.drawable.tog_on_normal);
            platformLayout.setVisibility(View.VISIBLE);
            platformIntroduce.setVisibility(View.VISIBLE);
        } else {
            platformLayout.setVisibility(View.GONE);
            platformIntroduce.setVisibility(View.GONE);
        }

        // Runs after the open-state block so that audit code 3 overrides it, hiding the switch,
        // protocol row and platform entry and leaving only the status text; other codes keep the
        // layout set above.
        int auditCode = mDataPref.getAuditCode();
        switch (auditCode) {
            case 3:
                // 饭店待审核
                takeoutStatusTV.setVisibility(View.VISIBLE);
                takeoutSwitchIV.setVisibility(View.GONE);
                platformLayout.setVisibility(View.GONE);
                protocolLayout.setVisibility(View.GONE);
                platformIntroduce.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_takeout_redirect:
                // 同意协议
                if (!agreement){
                    showCenterToast(R.string.protocol_hint,Toast.LENGTH_SHORT);
                    return;
                }

                if (!isOpenTakeout){
                    // 开启外卖服务
                    showProgressDialog(R.string.loading);
                    UpdateBusinessStatusProtocol protocol = new UpdateBusinessStatusProtocol(this,
                            getDefaultHandler());
                    HashMap<String, String> params = new HashMap<>();
                    String restaurantId = mDataPref.getSupplierId();
                    params.put("supplier_id", restaurantId);
                    // Sends the flag's value before any change, e.g. "false" when opening;
                    // isOpenTakeout itself changes only in onHandleMessage after message 12347.
                    params.put("business_status", String.valueOf(isOpenTakeout));
                    protocol.setInput(params);
                    protocol.request();
                    return;
                }else {
                    // 关闭外卖服务
                    EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
                    // Closing asks for confirmation first. Only the positive button sends a
                    // request, built the same way as in the opening branch, and it reads
                    // isOpenTakeout and the supplier id at the moment it is pressed.
                    builder.setTextContent(R.string.dlg_close_takeout_content);
                    builder.setTitleVisible(false);
                    builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            showProgressDialog(R.string.loading);
                            UpdateBusinessStatusProtocol protocol = new UpdateBusinessStatusProtocol(
                                    BusinessManageActivity.this, getDefaultHandler());
                            HashMap<String, String> params = new HashMap<>();
                            String restaurantId = mDataPref.getSupplierId();
                            params.put("supplier_id", restaurantId);
                            params.put("business_status", String.valueOf(isOpenTakeout));
                            protocol.setInput(params);
                            protocol.request();
                        }
                    });
                    builder.create().show();
                }

                break;

            case R.id.ll_protocol_agreement:
                // A ticked box is cleared locally without showing any screen; an unticked one can
                // only become ticked when TakeoutProtocolActivity returns 8195.
                if (agreement){
                    agreement = false;
                    protocolImg.setImageResource(R.drawable.checkbox_protocol_normal);
                }else {
                    Intent intent = new Intent(this,TakeoutProtocolActivity.class);
                    startActivityForResult(intent,8194);
                }
                break;
            case R.id.rl_eds_function:
                // Re-reads the status on every tap, so the toast follows the latest stored value
                // even if the label set at creation is stale. Only status 0 opens the application
                // screen; 1, 2 and -3 just show a toast, and other values do nothing.
                int status = mDataPref.getEDaiSongOpenStatus();

                if ( status == 0) {
                    Intent intent = new Intent(this, ApplyRegEDaiSongActivity.class);
                    startActivityForResult(intent, REQUEST_OPEN_EDS_CODE);
                } else if (1 == status) {
                    showCenterToast("您的申请已提交，E代送会尽快与您取得联系", Toast.LENGTH_LONG);
                } else if (2 == status) {
                    showCenterToast("您已开通E代送服务，可让E代送为您配送了", Toast.LENGTH_LONG);
                } else if ( -3 == status) {
                    showCenterToast("E代送正在维护中...,请稍后重试", Toast.LENGTH_LONG);
                }

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result from the protocol screen, including a cancel, leaves the checkbox
        // unticked.
        switch (requestCode){
            case 8194:

                // 用户同意了协议
                if (resultCode == 8195){
                    agreement = true;
                    protocolImg.setImageResource(R.drawable.checkbox_protocol_checked);
                }

                break;
            default:
                break;
        }

       // Checked separately from the switch above; because 8194 and 102 differ, at most one of the
       // two branches acts.
       if (requestCode == REQUEST_OPEN_EDS_CODE) { //申请E代送
            if( resultCode == Activity.RESULT_OK) {
                // Reads the status back from mDataPref rather than from the returned intent; only
                // 1 and 2 change the label, so 0 or -3 keep the text set at creation.
                int status = mDataPref.getEDaiSongOpenStatus();
                if (1 == status) {
                    mEdsOpenStatusTv.setText(getString(R.string.check_business_doing_title));
                } else if (2 == status) {
                    mEdsOpenStatusTv.setText(getString(R.string.already_open));
                }
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what){
            // Treated as the toggle succeeding, with the current flag deciding which way to flip.
            // Closing also clears agreement, so the protocol must be accepted again before
            // reopening; opening ticks it.
            case 12347:
                dismissProgressDialog();
                if (isOpenTakeout){
                    isOpenTakeout = false;
                    takeoutSwitchIV.setBackgroundResource(R.drawable.tog_off_normal);
                    platformLayout.setVisibility(View.GONE);
                    platformIntroduce.setVisibility(View.GONE);
                    agreement = false;
                    protocolImg.setImageResource(R.drawable.checkbox_protocol_normal);
                    // 关店
                }else {
                    isOpenTakeout = true;
                    takeoutSwitchIV.setBackgroundResource(R.drawable.tog_on_normal);
                    platformLayout.setVisibility(View.VISIBLE);
                    platformIntroduce.setVisibility(View.VISIBLE);
                    agreement = true;
                    protocolImg.setImageResource(R.drawable.checkbox_protocol_checked);
                    // 开店
                }
                // Saved so the next onCreate restores the same switch, checkbox and platform
                // visibility.
                mDataPref.setBusinessData(isOpenTakeout);
                break;
            case 12348:

                // On failure both flags and all views stay unchanged; only the progress dialog is
                // dismissed and a toast is shown.
                dismissProgressDialog();
                showCenterToast(getResources().getString(R.string.update_open_status_fail),Toast.LENGTH_SHORT);
                break;
        }
    }
}
