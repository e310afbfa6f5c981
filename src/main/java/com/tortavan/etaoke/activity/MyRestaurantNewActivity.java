/*
 * Shows the restaurant management screen, whose rows are enabled or locked according to the
 * restaurant's review status. createContentView wires the five rows to onClick and dims their
 * arrows. Each onStart, requestMyRestaurant sends the supplier id through MyRestaurantProtocol and
 * shows a progress dialog. The reply reaches onHandleMessage, which passes the MyRestaurantBean in
 * a what 2 message to refreshUI. refreshUI attaches or detaches the row listeners and sets the
 * micro-shop status text, and onClick later reads that text to choose which micro-shop screen to
 * open.
 */
package com.tortavan.etaoke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.restaurant.BusinessManagerActivity;
import com.tortavan.etaoke.activity.restaurant.StaffManagerActivity;
import com.tortavan.etaoke.activity.restaurant.WeChatShopIntroduceActivity;
import com.tortavan.etaoke.activity.restaurant.WeChatShopPreviewActivity;
import com.tortavan.etaoke.activity.restaurant.WeChatShopSettingActivity;
import com.tortavan.etaoke.model.MyRestaurantBean;
import com.tortavan.etaoke.net.protocol.MyRestaurantProtocol;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.ViewHelper;

import java.util.HashMap;

/**
 * The activity itself is the click listener for every row, so refreshUI enables a row by passing
 * this and locks it by passing null.
 */
public class MyRestaurantNewActivity extends TitleBarActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code passed when starting both the restaurant info screen and the business
     * management screen.
     */
    public static final int REQUEST_RESTAURANT_INFO = 110;
    private LinearLayout mRestaurantInfoLl;
    private LinearLayout mBusinessManagerLl;
    private LinearLayout mStaffManagerLl;
    private LinearLayout mMicroShopSettingsLl;
    private LinearLayout mStatistic;
    private TextView mMShopSettingTv;
    private TextView mMShopStatisticTv;
    private TextView mBusinessManagerTv;
    private TextView mStaffManagerTv;
    private ImageView mBusinessManagerIv;
    private ImageView mStaffManagerIv;
    private ImageView mMshopStatusIv;
    private ImageView mShopStatisticIv;
    private TextView mRestaurantDetail;
    private TextView mRestaurantStatus;
    private TextView mMircroShopStatus;
    private View contentView;
    /**
     * Read on the back button and on back press to decide whether result code 8200 is set before
     * finishing.
     */
    private boolean mIsDataUpdate;
    /**
     * One arrow drawable, loaded once in createContentView and set on all four row arrows.
     */
    Drawable drawable;

    @SuppressLint("NewApi")
    @Override
    public View createContentView() {
        // Assigns every view field that refreshUI and onClick use, so it must have run before the
        // first reply reaches onHandleMessage.
        contentView = inflate(R.layout.my_restaurant);
        mRestaurantDetail = (TextView) contentView
                .findViewById(R.id.tv_restaurant_detail);
        mRestaurantStatus = (TextView) contentView
                .findViewById(R.id.tv_restaurant_status);
        mMircroShopStatus = (TextView) contentView
                .findViewById(R.id.tv_microshop_status);
        mRestaurantInfoLl = (LinearLayout) contentView
                .findViewById(R.id.ll_restaurant_info);
        mBusinessManagerLl = (LinearLayout) contentView
                .findViewById(R.id.ll_business_management);
        mStaffManagerLl = (LinearLayout) contentView
                .findViewById(R.id.ll_staff_management);
        mMicroShopSettingsLl = (LinearLayout) contentView
                .findViewById(R.id.ll_microshop_setting);
        mStatistic = (LinearLayout) contentView.findViewById(R.id.ll_statistic);
        mBusinessManagerTv = (TextView) contentView
                .findViewById(R.id.tv_business_management);
        mBusinessManagerIv = (ImageView) contentView
                .findViewById(R.id.iv_business_managerment);
        mStaffManagerTv = (TextView) contentView
                .findViewById(R.id.tv_staff_management);
        mStaffManagerIv = (ImageView) contentView
                .findViewById(R.id.iv_staff_management);
        mMShopSettingTv = (TextView) contentView
                .findViewById(R.id.tv_microshop_setting);
        mMShopStatisticTv = (TextView) contentView
                .findViewById(R.id.tv_statistic);
        mShopStatisticIv = (ImageView) contentView
                .findViewById(R.id.iv_statistic_status);
        mMshopStatusIv = (ImageView) contentView
                .findViewById(R.id.iv_microshop_status);
        // All five rows start clickable, so until the first reply arrives every row opens its
        // screen, even the ones refreshUI later locks for status 0, 2 or 3.
        mRestaurantInfoLl.setOnClickListener(this);
        mBusinessManagerLl.setOnClickListener(this);
        mStaffManagerLl.setOnClickListener(this);
        mMicroShopSettingsLl.setOnClickListener(this);
        mStatistic.setOnClickListener(this);
        drawable = getResources().getDrawable(R.drawable.ic_right_arrow_style);

        mBusinessManagerIv.setImageDrawable(drawable);
        mStaffManagerIv.setImageDrawable(drawable);
        mMshopStatusIv.setImageDrawable(drawable);
        mShopStatisticIv.setImageDrawable(drawable);
        // arrows stay dimmed until the restaurant info is complete
        ViewHelper.setAlpha(mBusinessManagerIv, 0.2f);
        ViewHelper.setAlpha(mMshopStatusIv, 0.2f);
        ViewHelper.setAlpha(mStaffManagerIv, 0.2f);
        ViewHelper.setAlpha(mShopStatisticIv, 0.2f);

        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.title_my_restaurant);
        setRootViewBackgroundColor(getResColor(R.color.content_bg_color));
        // The guide appears only while the first-time preference flag is true.
        canShowEmployeeStatisticGuide();
    }

    /**
     * Overlays the guide view with showCover; a tap anywhere on the guide removes it through
     * hideCover.
     */
    private void canShowEmployeeStatisticGuide() {
        if (mDataPref.getIsFirstEmployeeAchievement()) {
            View guide = inflate(R.layout.widget_resaurant_employee_statistic_guide);
            guide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideCover();
                }
            });
            showCover(guide);
            // The flag is cleared as soon as the cover is shown, so the guide is not shown again
            // even if the user leaves without tapping it.
            mDataPref.setIsFirstEmployeeAchievement(false);
        }
    }

    /**
     * Sends a one-entry map holding supplier_id from preferences through MyRestaurantProtocol,
     * bound to the default handler, so the result arrives asynchronously in onHandleMessage.
     */
    private void requestMyRestaurant() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("supplier_id",
                mDataPref.getSupplierId());
        Handler mHandler = getDefaultHandler();
        MyRestaurantProtocol protocol = new MyRestaurantProtocol(this, mHandler);
        protocol.setInput(mParams);
        protocol.request();
        // The dialog opens after request() returns; it is dismissed by either what 1 or what 2 in
        // onHandleMessage.
        showProgressDialog(R.string.loading);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Only what values 1 and 2 dismiss the progress dialog; any other value falls to the
        // default branch and leaves it up.
        switch (msg.what) {
            case 1:
                dismissProgressDialog();
                showCenterToast(
                        getResources().getString(R.string.errorMsg),
                        Toast.LENGTH_SHORT);
                break;
            case 2:
                dismissProgressDialog();
                // msg.obj is cast straight to the bean, and the log calls below read it before
                // refreshUI, so a what 2 message must carry a non-null bean.
                MyRestaurantBean bean = (MyRestaurantBean) msg.obj;
                LogUtils.d(bean.getMy_restaurant_hint());
                LogUtils.d(String.valueOf(bean.getRestaurant_info_status()));
                LogUtils.d(String.valueOf(bean.getSmall_store_status()));
                refreshUI(bean);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void refreshUI(MyRestaurantBean bean) {
        // A null or empty hint hides the line instead of leaving earlier text visible.
        if (!TextUtils.isEmpty(bean.getMy_restaurant_hint())) {
            mRestaurantDetail.setText(bean.getMy_restaurant_hint());
            mRestaurantDetail.setVisibility(View.VISIBLE);
        } else {
            mRestaurantDetail.setVisibility(View.GONE);
        }
        // Status 1 is the only value that unlocks the rows: it reattaches the listeners, turns the
        // labels black and raises the arrows to alpha 1.0. Statuses 0, 2 and 3 each set their own
        // status label, detach the four management rows and hide the micro-shop status, but leave
        // the restaurant info row clickable. Any other value changes nothing in this block.
        switch (bean.getRestaurant_info_status()) {
            case 0:
                mRestaurantStatus.setText("未完善");
                mBusinessManagerLl.setOnClickListener(null);
                mStaffManagerLl.setOnClickListener(null);
                mMicroShopSettingsLl.setOnClickListener(null);
                mStatistic.setOnClickListener(null);
                mMircroShopStatus.setVisibility(View.GONE);
                break;
            case 1:
                mRestaurantStatus.setText("");
                mRestaurantInfoLl.setOnClickListener(this);
                mBusinessManagerLl.setOnClickListener(this);
                mStaffManagerLl.setOnClickListener(this);
                mMicroShopSettingsLl.setOnClickListener(this);
                mStatistic.setOnClickListener(this);
                int color_id = getResColor(R.color.text_color_black);
                mBusinessManagerTv.setTextColor(color_id);
                mStaffManagerTv.setTextColor(color_id);
                mMShopSettingTv.setTextColor(color_id);
                mMShopStatisticTv.setTextColor(color_id);
                // The micro-shop status text uses its own color resource, separate from the black
                // row labels.
                int status_id = getResColor(R.color.normal_blue_pressed_white);
                mMircroShopStatus.setTextColor(status_id);

                ViewHelper.setAlpha(mBusinessManagerIv, 1.0f);
                ViewHelper.setAlpha(mStaffManagerIv, 1.0f);
                ViewHelper.setAlpha(mMshopStatusIv, 1.0f);
                ViewHelper.setAlpha(mShopStatisticIv, 1.0f);
                break;
            case 2:
                mRestaurantStatus.setText("审核失败");
                mBusinessManagerLl.setOnClickListener(null);
                mStaffManagerLl.setOnClickListener(null);
                mMicroShopSettingsLl.setOnClickListener(null);
                mStatistic.setOnClickListener(null);
                mMircroShopStatus.setVisibility(View.GONE);
                break;
            case 3:
                mRestaurantStatus.setText("审核中");
                mBusinessManagerLl.setOnClickListener(null);
                mStaffManagerLl.setOnClickListener(null);
                mMicroShopSettingsLl.setOnClickListener(null);
                mStatistic.setOnClickListener(null);
                mMircroShopStatus.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Statuses 1 and 2 write the text that onClick later checks. Status 3 changes no text and
        // only stores the url when it is non-null, so the text from an earlier reply stays.
        if (1 == bean
                .getSmall_store_status()) {
            mMircroShopStatus.setText("未设置");
        } else if (2 == bean
                .getSmall_store_status()) {
            mMircroShopStatus.setText("已设置");
        } else if (3 == bean
                .getSmall_store_status()) {
            if (bean.getMicrostore_url() != null) {
                mMicroStoreUrl = bean.getMicrostore_url();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting here rather than in onCreate refreshes the statuses whenever the screen
        // becomes visible again, for example after returning from the restaurant info screen.
        requestMyRestaurant();
    }

    /**
     * Holds the preview url from the last reply that had small store status 3.
     */
    String mMicroStoreUrl;

    @Override
    protected void onDefaultTitleBarRightClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Routes taps by view id; the management rows reach this method only while refreshUI has left
     * them attached.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_statistic:
                startActivity(new Intent(this, RestaurantStatisticActivity.class));
                break;
            case R.id.back_btn:
                // Result 8200 is set only when mIsDataUpdate is true; otherwise the activity
                // finishes with the default result.
                if (mIsDataUpdate) {
                    setResult(8200);
                }
                finish();
                break;
            case R.id.ll_restaurant_info:
                startActivityForResult(new Intent(this,
                        RestaurantInfoActivity.class), REQUEST_RESTAURANT_INFO);
                break;
            case R.id.ll_business_management:
                // Uses the same request code as the restaurant info launch.
                startActivityForResult(new Intent(this,
                        BusinessManagerActivity.class), REQUEST_RESTAURANT_INFO);

                break;
            case R.id.ll_staff_management:

                startActivity(new Intent(this, StaffManagerActivity.class));
                break;
            case R.id.ll_microshop_setting:
                // The choice depends on the text refreshUI wrote. The label for small store status
                // 1 opens the introduce screen, and any other text, including one never set, opens
                // the setting screen.
                if (mMircroShopStatus.getText().toString().contains("未设置")) {
                    intent = new Intent(this, WeChatShopIntroduceActivity.class);

                } else {
                    intent = new Intent(this, WeChatShopSettingActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsDataUpdate) {
            setResult(8200);
        }
        finish();
    }

    private void previewMicroShop() {
        // Starts the preview screen with the stored url under the extra key "url"; a null or empty
        // url does nothing.
        if (!TextUtils.isEmpty(mMicroStoreUrl)) {
            Intent intent = new Intent(this, WeChatShopPreviewActivity.class);
            intent.putExtra("url", mMicroStoreUrl);
            startActivity(intent);
        }
    }
}
