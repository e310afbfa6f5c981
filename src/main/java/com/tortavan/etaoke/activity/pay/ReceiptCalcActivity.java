/*
 * A point-of-sale screen where the cashier keys in an amount on a keypad, optionally adds several
 * amounts, and then takes payment for the total. Grid taps build an expression in mStringBuffer
 * and track the number being typed in mLastOperand, which limits decimals and decides whether the
 * action key shows "=" or the pay label. Paying posts a request through GeneratePayInfoProtocol;
 * its reply arrives in onHandleMessage, which opens ReceiptScanActivity. When that screen returns
 * an order id, the receipt detail is requested and the keypad is reset. Network replies and
 * printing all report back through the default handler.
 */
package com.tortavan.etaoke.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.pay.adapter.CalcAdapter;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.model.ReceiptPayInfo;
import com.tortavan.etaoke.net.protocol.GeneratePayInfoProtocol;
import com.tortavan.etaoke.net.protocol.RequestReceiptDetailProtocol;
import com.tortavan.etaoke.net.protocol.RequestReceiptListProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Keypad activity. Every network protocol and the printer report to getDefaultHandler(), so all
 * replies are dispatched in onHandleMessage.
 */
public class ReceiptCalcActivity extends TitleBarActivity implements View.OnClickListener {
    private View contentView;
    private String mTitle;
    private TextView mCalcResultShowTv;
    private TextView mCalcShowTv;
    private TextView mHandlerClearTv;
    private TextView mHandlerPayTv;
    private ImageView mHandlerBackTv;

    private LinearLayout mCalcOperateZone;

    private GridView mGridView;
    private CalcAdapter mAdapter;

    private Animation inAnimation;
    private Animation outAnimation;

    private StringBuffer mStringBuffer;
    /**
     * True after "=" has folded the expression into a single total; while set, only "+" and clear
     * can change the input.
     */
    private boolean mIsCalcComplete;// 判断计算是否完成
    /**
     * Digits of the number currently being typed, reset to empty after each "+"; it is checked to
     * allow at most one decimal point and two decimal places.
     */
    private String mLastOperand;// 最后一个运算数

    private RelativeLayout mPayWayShadeLayoutRl;
    private LinearLayout mPayWayLayoutLl;
    private LinearLayout mPayWayAlipayBtn;
    private LinearLayout mPayWayWechatBtn;

    /**
     * Amount parsed when the pay key is pressed; the pay-way buttons send it again.
     */
    private double mPayAmount;// 金额

    /**
     * The value 12 selects pay_type 1 in onClick; any other value selects pay_type 2.
     */
    private int mPaymentMethodId;// 支付方式

    private static final int REQUEST_START_SCAN_PAGE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras come from the screen that started this one; payment_id defaults to 0, which
        // selects pay_type 2.
        mTitle = getIntent().getStringExtra("title");
        mPaymentMethodId = getIntent().getIntExtra("payment_id", 0);

        setDefaultTitleBarTitle(mTitle);

        // Fired once on creation; the reply goes to the default handler.
        requestReceiptRecord();
    }

    /**
     * description: 初始化view 和 变量
     */
    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_receipt_calc);

        findView();
        setAdapter();
        setListener();
        initValue();

        return contentView;
    }

    /**
     * description: 响应handler所有消息
     *
     * @param msg
     */
    @Override
    protected void onHandleMessage(Message msg) {
        // The progress dialog from startGeneratePayOrder is dismissed on every message, whatever
        // its code.
        dismissProgressDialog();

        // Replies that arrive after the activity has begun finishing are dropped, so no new screen
        // or toast is shown.
        if(isFinishing())
            return;

        switch (msg.what) {
            // Success of the pay-info request: the ReceiptPayInfo is passed to the scan screen,
            // whose result comes back in onActivityResult.
            case 12371:
                ReceiptPayInfo payInfo = (ReceiptPayInfo) msg.obj;
                Intent intent = new Intent(this, ReceiptScanActivity.class);
                intent.putExtra("payInfo", payInfo);
                intent.putExtra("enter", "receipt");
                startActivityForResult(intent, REQUEST_START_SCAN_PAGE);
                break;
            // Failure of the pay-info request: the server text is shown if present, otherwise a
            // generic message.
            case 12372:
                if (msg.obj != null) {
                    showCenterToast((String) msg.obj, Toast.LENGTH_SHORT);
                } else {
                    showCenterToast("抱歉，生成支付信息失败", Toast.LENGTH_SHORT);
                }
                break;
            // A ReceiptOrder arrived and is handed on for printing, subject to the printer
            // settings.
            case 12379:
                ReceiptOrder mOrder = (ReceiptOrder) msg.obj;
                pressedPrintReceiptOrdre(mOrder);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDefaultTitleBarRightClick(View v) {
        super.onDefaultTitleBarRightClick(v);
        // The title bar's right button opens the receipt record list.
        Intent intent = new Intent(this,ReceiptRecordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK with data from the scan screen counts; a cancel keeps the amount on the
        // keypad.
        if(requestCode == REQUEST_START_SCAN_PAGE){
            if(resultCode == Activity.RESULT_OK && data != null){
                String order_id = data.getStringExtra("order_id");
                requestPayDetailInfo(order_id);

                // Clears the keypad so the next sale starts empty while the detail request is in
                // flight.
                viewReset();
            }
        }
    }

    private void requestReceiptRecord() {
        // Asks for page 1 with limit 1, so the reply holds at most one receipt of type 1.
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("supplier_id", mDataPref.getSupplierId());
        mParams.put("limit",String.valueOf(1));
        mParams.put("page",String.valueOf(1));
        mParams.put("receipt_type","1");      //请求收款记录列表

        RequestReceiptListProtocol protocol = new RequestReceiptListProtocol(this, getDefaultHandler());
        protocol.setInput(mParams);
        protocol.request();
    }

    /**
     * description: 变量初始化
     */
    private void initValue() {
        mIsCalcComplete = false;
        mLastOperand = "";// 最后一个运算数
        mStringBuffer = new StringBuffer();

        mHandlerClearTv.setText(R.string.receipt_calc_clear);
        mHandlerClearTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.receipt_cale_small_text_size));

        mHandlerPayTv.setText(R.string.receipt_calc_pay);
        mHandlerPayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.receipt_cale_little_text_size));
        mHandlerPayTv.setBackgroundResource(R.drawable.bg_item_receipt_pay_selector);

        // Slides from one full own height below into place (Y from 1 to 0 relative to self), over
        // 300 ms.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(300);

        // Slides down by its own height; when it ends, the shade layout is hidden so it stops
        // covering the keypad.
        outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        outAnimation.setDuration(300);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mPayWayShadeLayoutRl.setVisibility(View.GONE);
            }
        });
    }

    private void findView() {
        mCalcResultShowTv = (TextView) contentView.findViewById(R.id.view_calc_result_show_tv);
        mCalcShowTv = (TextView) contentView.findViewById(R.id.view_calc_handler_show_tv);
        mHandlerBackTv = (ImageView) contentView.findViewById(R.id.view_calc_handler_back_tv);
        mHandlerClearTv = (TextView) contentView.findViewById(R.id.view_calc_handler_clear_tv);
        mHandlerPayTv = (TextView) contentView.findViewById(R.id.view_calc_handler_pay_tv);

        mCalcOperateZone = (LinearLayout) contentView.findViewById(R.id.view_calc_operate_zone);

        mGridView = (GridView) contentView.findViewById(R.id.view_calc_gv);

        mPayWayShadeLayoutRl = (RelativeLayout) contentView.findViewById(R.id.view_receipt_pay_way_shade_layout_rl);
        mPayWayLayoutLl = (LinearLayout) contentView.findViewById(R.id.view_receipt_pay_way_zone_ll);
        mPayWayAlipayBtn = (LinearLayout) contentView.findViewById(R.id.view_receipt_pay_way_alipay_ll);
        mPayWayWechatBtn = (LinearLayout) contentView.findViewById(R.id.view_receipt_pay_way_wechat_ll);
    }

    private void setAdapter() {
        // gv adapter 屏幕宽 1 比例 高
        ViewGroup.LayoutParams lp = mCalcOperateZone.getLayoutParams();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // The operate zone is made square: on a 1080 px wide screen it becomes 1080 by 1080 px,
        // and the adapter receives that height to size its cells.
        lp.height = lp.width * 1;
        mCalcOperateZone.setLayoutParams(lp);

        mAdapter = new CalcAdapter(this, lp.height);
        mGridView.setAdapter(mAdapter);
    }

    private void setListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 完成计算后不能输入其他
                if (mIsCalcComplete && position != 11) {
                    return;
                }

                switch (position) {
                    // A "+" is added only after a digit. For "5" the buffer becomes "5+"; for "",
                    // "5+" or "5." nothing changes. The complete flag is cleared so further digits
                    // can follow.
                    case 11:
                        mIsCalcComplete = false;
                        if (!TextUtils.isEmpty(mStringBuffer.toString()) &&
                                !mStringBuffer.toString().endsWith("+") &&
                                !mStringBuffer.toString().endsWith(".")
                                ) {
                            mLastOperand = "";
                            mStringBuffer.append("+");
                        }
                        break;
                    // Position 9 is the zero key; it follows the same two-decimal limit as the
                    // other digits.
                    case 9:
                        // 小数点两位的不能添加数
                        if (isPointTwoDigits(mLastOperand)) {
                            return;
                        }

                        mLastOperand = mLastOperand + "0";
                        mStringBuffer.append(0);
                        break;
                    // Decimal point key. A second point in the same number is ignored.
                    case 10:
                        if (mLastOperand.contains(".")) {
                            break;
                        }

                        // 表达式结尾有加号、或者表达式没有数时、或者清空表达式后。。无数字打上“0.”
                        if (mStringBuffer.toString().endsWith("+") || TextUtils.isEmpty(mStringBuffer.toString())) {
                            mLastOperand = "0.";
                            mStringBuffer.append("0.");
                        } else {
                            mLastOperand = mLastOperand + ".";
                            mStringBuffer.append(".");
                        }
                        break;
                    // Positions 0 to 8 are the keys 1 to 9, so the digit appended is position + 1;
                    // for example, position 4 appends "5".
                    default:
                        // 小数点两位的不能添加数
                        if (isPointTwoDigits(mLastOperand)) {
                            return;
                        }

                        mLastOperand = mLastOperand + String.valueOf(position + 1);
                        mStringBuffer.append(position + 1);
                        break;
                }

                // 判断是否显示收款和等于
                mCalcShowTv.setText(mStringBuffer.toString());
                mCalcResultShowTv.setText("");
                // "=" is shown when the expression has a "+" and a number follows it, or when it
                // ends in "+"; "5+3" and "5+" show "=", while "53" shows the pay label.
                if ((mStringBuffer.toString().contains("+") && !TextUtils.isEmpty(mLastOperand)) || mStringBuffer.toString().endsWith("+")) {
                    mHandlerPayTv.setText("=");
                    mHandlerPayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.receipt_cale_large_text_size));
                    mHandlerPayTv.setBackgroundResource(R.drawable.bg_item_receipt_equal_selector);
                } else {
                    mHandlerPayTv.setText(R.string.receipt_calc_pay);
                    mHandlerPayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.receipt_cale_little_text_size));
                    mHandlerPayTv.setBackgroundResource(R.drawable.bg_item_receipt_pay_selector);
                }
            }
        });

        mHandlerBackTv.setOnClickListener(this);
        mHandlerClearTv.setOnClickListener(this);
        mHandlerPayTv.setOnClickListener(this);

        mPayWayAlipayBtn.setOnClickListener(this);
        mPayWayWechatBtn.setOnClickListener(this);

        mPayWayShadeLayoutRl.setOnClickListener(this);
    }

    private void startGeneratePayOrder(int pay_type, double pay_amount){
        GeneratePayInfoProtocol allDishProtocol = new GeneratePayInfoProtocol(this, getDefaultHandler());

        Map<String, String> params = new HashMap<String, String>();
        params.put("supplier_id", mDataPref.getSupplierId());
        params.put("pay_amount", String.valueOf(pay_amount));
        params.put("pay_type", String.valueOf(pay_type));
        params.put("is_dine", String.valueOf(2));
        params.put("client_id", mDataPref.getPushClientId());
        params.put("device_type", Tools.getDeviceType(this));

        allDishProtocol.setInput(params);
        allDishProtocol.request();
        showProgressDialog(R.string.loading);
    }

    private void requestPayDetailInfo(String order_id){
        RequestReceiptDetailProtocol protocol = new RequestReceiptDetailProtocol(this,getDefaultHandler());
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("order_id",order_id);

        protocol.setInput(params);
        protocol.request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Backspace removes one character from the expression; it is blocked after "=" so the
            // shown total can't be edited.
            case R.id.view_calc_handler_back_tv:// 点击 ← 按钮
                // 完成计算后不能删除数和操作符
                if (mIsCalcComplete) {
                    return;
                }
                String strShow = mStringBuffer.toString();
                if (strShow.length() > 1) {
                    strShow = strShow.substring(0, strShow.length() - 1);
                } else {
                    strShow = "";
                }
                mStringBuffer = new StringBuffer(strShow);

                mCalcShowTv.setText(mStringBuffer);
                mCalcResultShowTv.setText("");
                // 如果有运算符号，取最后运算符号起的部分
                // 否则，直接取当前字符串
                if (mStringBuffer.toString().contains("+")) {
                    int index = mStringBuffer.toString().lastIndexOf("+");
                    mLastOperand = mStringBuffer.toString().substring(index, mStringBuffer.toString().length());
                } else {
                    mLastOperand = mStringBuffer.toString();
                }
                break;
            case R.id.view_calc_handler_clear_tv:// 点击 清除 按钮
                viewReset();
                break;
            case R.id.view_calc_handler_pay_tv:// 点击 收款 按钮
                // With "=" on the key, the press evaluates the expression instead of paying.
                if (mHandlerPayTv.getText().equals("=")) {
                    if (mStringBuffer.toString().endsWith("+")) {
                        showCenterToast("请输入要加的数", Toast.LENGTH_SHORT);
                        break;
                    }

                    // Each "+"-separated part is parsed and added: "1.5+2" splits into "1.5" and
                    // "2", giving 3.5.
                    String[] values = mStringBuffer.toString().split("\\+");
                    double sum = 0.00;

                    try {
                        for (String s : values) {
                            sum += Double.parseDouble(s);
                        }
                    } catch (Exception e) {

                    }

                    // 把=改回收款，显示计算结果
                    mHandlerPayTv.setText(R.string.receipt_calc_pay);
                    mHandlerPayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.receipt_cale_little_text_size));
                    mHandlerPayTv.setBackgroundResource(R.drawable.bg_item_receipt_pay_selector);
                    // The upper line shows the full expression ending in "=", for example
                    // "1.5+2=", and the main line shows the formatted total.
                    mStringBuffer.append("=");
                    mCalcShowTv.setText("" + StringUtils.formatCalcPrice(sum));
                    mCalcResultShowTv.setText(mStringBuffer);

                    mStringBuffer = new StringBuffer();
                    mLastOperand = StringUtils.formatCalcPrice(sum);
                    // The total becomes the new expression and current number, so a following "+"
                    // continues from it.
                    mStringBuffer = new StringBuffer(mLastOperand);

                    mIsCalcComplete = true;
                    break;
                }

                // The main line is parsed as the amount. After "=" it holds the formatted total;
                // otherwise it holds the typed text, which must not contain "+".
                if(mCalcShowTv.getText().toString().contains("+")){
                    showCenterToast("请输入要加的数值",Toast.LENGTH_SHORT);
                }else{
                    try{
                        mPayAmount = Double.parseDouble(mCalcShowTv.getText().toString());
                        if (mPayAmount == 0) {
                            showCenterToast("金额不能为0", Toast.LENGTH_SHORT);
                            break;
                        }

                        // Amounts of 0 or above 50000 are refused with a toast before any request
                        // is made.
                        if (mPayAmount > 50000) {
                            showCenterToast("金额过高，无法收款", Toast.LENGTH_SHORT);
                            break;
                        }

                        // Payment type comes from the id passed in the intent: 12 sends pay_type
                        // 1, anything else pays with pay_type 2.
                        if (mPaymentMethodId == 12) {// 支付宝支付
                            startGeneratePayOrder(1, mPayAmount);
                        } else {// 微信支付
                            startGeneratePayOrder(2, mPayAmount);
                        }
                    }catch (Exception e){
                        showCenterToast("请输入正确的数值",Toast.LENGTH_SHORT);
                    }
                }
                break;
            // The pay-way buttons reuse the last amount parsed by the pay key; 1 and 2 are the
            // same pay_type codes used above.
            case R.id.view_receipt_pay_way_alipay_ll:
                startGeneratePayOrder(1, mPayAmount);
                break;
            case R.id.view_receipt_pay_way_wechat_ll:
                startGeneratePayOrder(2, mPayAmount);
                break;
            default:
                break;
        }
    }

    /**
     * description: 数据源清空
     */
    private void viewReset() {
        mLastOperand = "";
        mStringBuffer = null;
        mStringBuffer = new StringBuffer();
        mCalcShowTv.setText("");
        mCalcResultShowTv.setText("");
        mIsCalcComplete = false;
    }

    /**
     * description: 判断小数点后是否两位数字，是则不可以继续添数字
     *
     * @param str
     * @return
     */
    private boolean isPointTwoDigits(String str) {
        boolean tag = false;
        if (!TextUtils.isEmpty(str)) {
            int index = str.lastIndexOf(".");
            if (index != -1) {
                if (str.length() - index > 2) {
                    tag = true;
                }
            }
        }
        return tag;
    }

    /**
     * description: 打印收款的小票
     * @param order
     */
    private void pressedPrintReceiptOrdre(ReceiptOrder order) {

        if (order != null) {
            if (mDataPref.getIsWeipos()) {
                // 打印小票到原装薇铺斯机子
                prinfReceiptOrder(order);
            } else if (mDataPref.getBluetoothPrint() || mDataPref.getWifiPrint()) {
                // 如果开启了蓝牙和Wifi打印，则进行打印
                prinfReceiptOrder(order);
            }
        }
    }

    /**
     * Printing runs on a new thread so the UI thread isn't blocked. The Weipos flag is read again
     * there to choose the printer call, and results are posted to the default handler.
     */
    private void prinfReceiptOrder(final ReceiptOrder order) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mDataPref.getIsWeipos()){
                    PrinterManager.getInstance(ReceiptCalcActivity.this).printReceiptInfoWeipos(getDefaultHandler(), order);
                } else {
                    PrinterManager.getInstance(ReceiptCalcActivity.this).printReceiptInfo(getDefaultHandler(), order);
                }
            }
        }).start();
    }
}
