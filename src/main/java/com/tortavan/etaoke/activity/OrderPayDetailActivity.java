/*
 * Shows the detail of one pay order. The order number from the launching intent goes to
 * RequestPayDetailProtocol, which fills the shared order object and reports back through the
 * default handler; onHandleMessage then paints the views from that object. On the first visit a
 * guide cover is shown, and the request waits until its button is pressed. The title-bar button
 * prints the order after a confirm dialog, and the phone field offers to place a call. Leaving
 * returns the order number and status to the caller, but only once the detail has loaded.
 */
package com.tortavan.etaoke.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.PayOrder;
import com.tortavan.etaoke.net.protocol.RequestPayDetailProtocol;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;

@Deprecated
public class OrderPayDetailActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Intent extra key used three ways: to read the order number at launch, as the request
     * parameter key, and to return the number in the result.
     */
    public static final String ORDER_NO = "order_number";
    /**
     * Result extra key for the integer status code returned by onBackClick.
     */
    public static final String ORDER_STATUS = "order_status";
    private View contentView;
    private TextView mOrderNo;
    private TextView mOrderTime;
    private TextView mOrderTel;
    private TextView mOrderPayType;
    private TextView mOrderStatu;
    private TextView mSupplierName;
    private TextView mOrderPrice;
    private TextView mPayTime;
    private LinearLayout llMain;
    private RelativeLayout rlMain;
    private ImageView ivPlatformURL;
    private TextView tvPlatformName;
    private TextView tvPlatformSource;

    /**
     * Request parameters, reused on every request; the ORDER_NO entry is overwritten each time.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * The same instance is the protocol output and is then read by refreshUI, the print calls and
     * onBackClick, so they see loaded data only after the handler case that refreshes the UI has
     * run.
     */
    private PayOrder order = new PayOrder();
    /**
     * Set only when the detail has loaded. A back press before that finishes the activity without
     * setting a result.
     */
    private boolean needChangeList = false;

    /**
     * Caches every view reference. The pay-time line starts hidden until refreshUI finds a pay
     * date, and the phone field is the only view wired to onClick.
     */
    public View createContentView() {
        contentView = inflate(R.layout.activity_order_pay_detail);
        mOrderNo = (TextView) contentView.findViewById(R.id.order_no);
        mOrderTime = (TextView) contentView.findViewById(R.id.order_time);
        mOrderTel = (TextView) contentView.findViewById(R.id.order_tel);
        mOrderPayType = (TextView) contentView.findViewById(R.id.order_pay_type);
        mOrderStatu = (TextView) contentView.findViewById(R.id.order_status);
        mSupplierName = (TextView) contentView.findViewById(R.id.supplier_name);

        tvPlatformName = (TextView) contentView.findViewById(R.id.tv_platform_name);
        ivPlatformURL = (ImageView) contentView.findViewById(R.id.iv_platform_url);
        tvPlatformSource = (TextView) contentView.findViewById(R.id.tv_platform_source);

        mPayTime = (TextView) contentView.findViewById(R.id.order_pay_time);
        mPayTime.setVisibility(View.GONE);

        mOrderPrice = (TextView) contentView.findViewById(R.id.order_money);
        llMain = (LinearLayout) contentView.findViewById(R.id.ll_content);
        rlMain = (RelativeLayout) contentView.findViewById(R.id.rl_pay_detail);

        mOrderTel.setOnClickListener(this);
        return contentView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.pay_order_detail);
        setDefaultTitlebarRightStyle(R.drawable.btn_print, 0);

        // The first-visit flag is cleared before the cover is shown, so the guide appears once. On
        // that visit the data load is deferred to the cover's button.
        if (mDataPref.getIsFirstPayDetail()) {
            mDataPref.setIsFirstPayDetail(false);
            showCover();
        } else {
            initData();
        }
    }

    @Override
    protected void onDefaultTitleBarRightClick(View v) {
        // Prints only when a Weipos, Bluetooth or Wi-Fi preference is set; otherwise it opens the
        // printer setup dialog.
        if (mDataPref.getIsWeipos() || mDataPref.getBluetoothPrint() || mDataPref.getWifiPrint()) {
            pressedPrint();
        } else {
            Tools.setPrintDialog(this);
        }
    }

    @Override
    protected void onDefaultTitlebarLeftClick(View v) {
        onBackClick();
    }

    private void initData() {
        // This progress dialog is dismissed by the handler cases 8198, 4099 and 8199 that answer
        // the request.
        showProgressDialog(R.string.loading);
        String orderNo = getIntent().getStringExtra(ORDER_NO);
        requestPayDetailInfo(orderNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestPayDetailInfo(String orderNo) {
        // The protocol posts its outcome to the default handler, which routes it to
        // onHandleMessage; the order object is filled in place, not returned.
        RequestPayDetailProtocol protocol = new RequestPayDetailProtocol(this, getDefaultHandler());
        params.put(ORDER_NO, orderNo);
        protocol.setInput(params);
        protocol.setOutput(order);
        protocol.request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showCover() {
        View view = inflate(R.layout.inside_guide);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_inside_guide);
        imageView.setImageResource(R.drawable.pay_detail_guide);
        // Returning true consumes every touch on the guide image, so taps cannot reach the views
        // beneath the cover.
        imageView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button btnKnow = (Button) view.findViewById(R.id.btn_inside_guide);
        btnKnow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // On a first visit this is the only path to initData, so the cover must be
                // dismissed through this button for the order to load.
                hideCover();
                initData();
            }
        });
        super.showCover(view);
    }

    @Override
    public void hideCover() {
        super.hideCover();
    }

    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // The case that marks the list as changed and paints the loaded order.
            case 8198:
                dismissProgressDialog();
                needChangeList = true;
                // A loaded order with status code 1 is removed from the application-wide
                // newPayOrders set, and PushPayloadManager.reset(this, 4) runs once the set
                // empties. For example, with two numbers in the set, opening one leaves one and no
                // reset happens; opening the other empties the set and triggers the reset.
                if (order.getOrderStatuCode() == 1
                        && TortavanApplication.newPayOrders.contains(order.getOrderNo())) {
                    TortavanApplication.newPayOrders.remove(order.getOrderNo());
                    if (TortavanApplication.newPayOrders.size() == 0) {
                        PushPayloadManager.reset(this, 4);
                    }
                }
                refreshUI(order);
                break;
            // Both codes end the request the same way: the progress dialog is dismissed and the
            // failed-request toast is shown.
            case 4099:
            case 8199:
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_LONG);
                break;
            case 4377:
                dismissProgressDialog();
                break;
            // Print results arrive here from PrinterManager; 4377 only dismisses the dialog, while
            // 4384 also shows the print-fail toast.
            case 4384:
                dismissProgressDialog();
                showCenterToast(getString(R.string.print_fail), Toast.LENGTH_SHORT);
                break;
            // These printer-manager cases open setup or connect dialogs and leave any progress
            // dialog untouched.
            case PrinterManager.PRINT_OPTION_NULL:
                Tools.setPrintDialog(this);
                break;
            case PrinterManager.BLUETOOTH_PRINT_UNCON:
                Tools.connectBluetoothPrintDialog(this);
                break;
            case PrinterManager.WIFI_PRINT_UNCON:
                Tools.connectWifiPrintDialog(this);
                break;
        }
    }

    private void refreshUI(PayOrder order) {
        mOrderNo.setText(order.getOrderNo());
        int dimen = getResources().getDimensionPixelSize(R.dimen.detail_flag_tv_paddingHor);
        // Status codes 2, 3 and 1 each set a label and a flag background. Any other code leaves
        // the status view as the layout defines it.
        if (order.getOrderStatuCode() == 2) {
            mOrderStatu.setText(getString(R.string.paying));
            mOrderStatu.setBackgroundResource(R.drawable.yellow_flag_bg);
            mOrderStatu.setPadding(px2dip(dimen), 0, px2dip(dimen), 0);
            mPayTime.setVisibility(View.GONE);
        } else if (order.getOrderStatuCode() == 3) {
            mOrderStatu.setText(getString(R.string.pay_fail));
            mOrderStatu.setBackgroundResource(R.drawable.red_flag_bg);
            mOrderStatu.setPadding(px2dip(dimen), 0, px2dip(dimen), 0);
        } else if (order.getOrderStatuCode() == 1) {
            mOrderStatu.setText(getString(R.string.pay_success));
            mOrderStatu.setBackgroundResource(R.drawable.green_flag_bg);
            mOrderStatu.setPadding(px2dip(dimen), 0, px2dip(dimen), 0);
        }

        mOrderTime.setText(StringUtils.formatData(order.getOrderDate()));

        // A null phone disables the field so tapping it opens no call dialog. An empty string
        // stays enabled, but callPhone then does nothing because the trimmed text is blank.
        if (order.getPhone() == null) {
            mOrderTel.setEnabled(false);
        } else {
            mOrderTel.setText(order.getPhone());
        }
        String payTime = order.getPayDate();
        // The pay time is shown only for status 1 with a non-empty date. The view was hidden at
        // creation, so other statuses keep it hidden.
        if (!TextUtils.isEmpty(payTime) && order.getOrderStatuCode() == 1) {
            mPayTime.setVisibility(View.VISIBLE);
            payTime = StringUtils.formatData(payTime);
            mPayTime.setText(getString(R.string.pay_time, payTime));
        }
        String payType = order.getPayment();
        mOrderPayType.setText(payType);
        mSupplierName.setText(mDataPref.getStoreName());
        mOrderPrice.setText(StringUtils.formatPrice(order.getPrice()));

        String platformSource = order.getOrderPlatform();
        // The source counts as absent when it is null, blank, or the word null in any case with
        // spaces. For example, " NULL " is skipped and the view keeps its layout text.
        if (platformSource != null && !"".equals(platformSource.trim())
                && !"null".equals(platformSource.toLowerCase().trim())) {
            tvPlatformSource.setText(platformSource);
        }

        String platformURL = order.getOrderPlatformUrl();
        // The same absence test is applied to the logo URL. A missing URL goes straight to the
        // text name.
        if (platformURL != null && !"".equals(platformURL.trim())
                && !"null".equals(platformURL.toLowerCase().trim())) {
            // Volley decodes the image at most 300 by 300 in ARGB_8888 and calls back later, so
            // the logo can appear after refreshUI has returned. A null bitmap or an error both
            // fall back to setPlatformName.
            ImageRequest imageRequest = new ImageRequest(platformURL, new Response.Listener<Bitmap>() {

                public void onResponse(Bitmap response) {
                    if (response != null) {
                        // The scaled copy is made before the original is recycled, so the recycle
                        // must stay after this call.
                        Bitmap bitmap = ImageTools.scalePlatformBitmap(response, 40.0F);
                        if (!response.isRecycled()) {
                            response.recycle();
                            System.gc();
                        }
                        ivPlatformURL.setVisibility(View.VISIBLE);
                        tvPlatformName.setVisibility(View.GONE);
                        ivPlatformURL.setImageBitmap(bitmap);
                    } else {
                        setPlatformName(order);
                    }
                }
            }, 300, 300, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                    setPlatformName(order);
                }
            });
            imageRequest.shouldCache();
            TortavanApplication.getInstance().getRequestQueue().add(imageRequest);
        } else {
            setPlatformName(order);
        }
        rlMain.invalidate();
    }

    /**
     * Fallback when no logo is shown: hides the image and shows the name from
     * getOrderPlatformSource, which is a different getter from the getOrderPlatform value used for
     * tvPlatformSource.
     */
    private void setPlatformName(PayOrder order) {
        ivPlatformURL.setVisibility(View.GONE);
        tvPlatformName.setVisibility(View.VISIBLE);
        String platformName = order.getOrderPlatformSource();
        tvPlatformName.setText(platformName);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_tel:
                callPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Only the positive button prints. The negative listener is empty, so cancelling just closes
     * the dialog.
     */
    private void pressedPrint() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(getString(R.string.dlg_print_msg));
        builder.setPositiveButtonText(R.string.ok);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                printPayInfo();
            }
        });
        builder.setNegativeButtonText(R.string.cancel);
        builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void printPayInfo() {
        // The Weipos preference selects printPayInfoWeipos; otherwise printPayInfo is used. Both
        // report to the default handler, whose results onHandleMessage handles with the print-fail
        // and printer-connection cases.
        post(new Runnable() {

            public void run() {
                if (mDataPref.getIsWeipos()) {
                    PrinterManager.getInstance(OrderPayDetailActivity.this).printPayInfoWeipos(
                            getDefaultHandler(), order);
                } else {
                    PrinterManager.getInstance(OrderPayDetailActivity.this).printPayInfo(getDefaultHandler(), order);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * The title-bar back button and the system back button both end here. The result carries the
     * current status code, so the caller can update its list entry without reloading.
     */
    private void onBackClick() {
        if (needChangeList) {
            Intent data = new Intent();
            data.putExtra(ORDER_NO, order.getOrderNo());
            data.putExtra(ORDER_STATUS, order.getOrderStatuCode());
            setResult(Activity.RESULT_OK, data);
        }
        this.finish();
    }

    private void callPhone() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        builder.setTitleVisible(false);
        builder.setTextContent(R.string.dlg_msg_call_phone);
        builder.setPositiveButtonText(R.string.ok);
        builder.setNegativeButtonText(R.string.cancel);
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The number is read from the displayed text, which refreshUI filled from the
                // order. Blank text does nothing, a false Tools.readSIMCard shows a toast, and
                // otherwise ACTION_CALL dials at once without the dialer's confirmation.
                String phoneNum = mOrderTel.getText().toString();
                if (phoneNum != null && !"".equals(phoneNum.trim())) {
                    if (!Tools.readSIMCard(OrderPayDetailActivity.this)) {
                        showCenterToast("未插入SIM卡", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    }
                }
            }
        });
        builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
