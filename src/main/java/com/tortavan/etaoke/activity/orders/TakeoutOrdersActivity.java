/*
 * Runs a takeout-order screen: the user searches the dish list to fill a cart, looks up or types a
 * recipient by phone, chooses outside delivery or pickup with a time, and submits. Server calls go
 * through protocol objects built with the default handler, and each reply returns to
 * onHandleMessage, which switches on msg.what. Recipient name, phone and remark are held once in
 * fields that text watchers keep in step across the paired outside and pickup inputs.
 * setSubmitStatus recolours the submit button whenever the cart or these fields change. An order
 * takes two requests in order: a confirm request whose price reply opens a dialog, and then a
 * submit request sent from that dialog's positive button.
 */
package com.tortavan.etaoke.activity.orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.orders.adapter.TakeoutConsigneeAdapter;
import com.tortavan.etaoke.activity.orders.adapter.TakeoutDishSearchSuggestAdapter;
import com.tortavan.etaoke.activity.orders.adapter.TakeoutShopcarAdapter;
import com.tortavan.etaoke.activity.restaurant.BusinessManagerActivity;
import com.tortavan.etaoke.model.ConsigneeCityInfo;
import com.tortavan.etaoke.model.ConsigneeDistrictInfo;
import com.tortavan.etaoke.model.ConsigneeInfo;
import com.tortavan.etaoke.model.ConsigneeSendTimeInfo;
import com.tortavan.etaoke.model.ConsigneeUserInfo;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.model.OrderConfirmPriceInfo;
import com.tortavan.etaoke.net.protocol.ConsigneeCityDistrictProtocol;
import com.tortavan.etaoke.net.protocol.ConsigneeInfoProtocol;
import com.tortavan.etaoke.net.protocol.ConsigneeSendTimeProtocoll;
import com.tortavan.etaoke.net.protocol.ConsigneeUserListProtocol;
import com.tortavan.etaoke.net.protocol.ShopcarConfirmOrderProtocol;
import com.tortavan.etaoke.net.protocol.ShopcarSubmitOrderProtocol;
import com.tortavan.etaoke.net.protocol.TakeoutAllDishInfoProtocol;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.TzxUtil;
import com.tortavan.etaoke.utils.ViewUtils;
import com.tortavan.etaoke.widget.ArrayWheelAdapter;
import com.tortavan.etaoke.widget.TortaVanDialog;
import com.tortavan.etaoke.widget.OnWheelScrollListener;
import com.tortavan.etaoke.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick switch serves every view registered in setOnClickListener, telling them apart by
 * view id. initValue touches views found in createContentView, so the content view must be built
 * before onCreate reaches initValue.
 */
public class TakeoutOrdersActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Root of the inflated layout; every findViewById in the init methods searches it, so
     * createContentView assigns it before calling any of them.
     */
    private View                      contentView;

    /**
     * Date and time halves of a send time; getSendTime and the time dialog join them with a space,
     * e.g. a yyyy-MM-dd part and 18:30. SimpleDateFormat keeps internal state, and these shared
     * instances are only used from UI callbacks in this class.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat("HH:mm");

    private ScrollView             mScrollView;                  // 根视图

    // 菜品模块
    private LinearLayout           mDishInputModuleContainer;    // 菜品输入模块底层
    private EditText               mDishInputEt;                 // 菜品输入框
    private ImageView              mDishInputClearIv;            // 取消按钮
    private Button                 mDishInputCompleteBtn;        // 完成按钮
    /**
     * Overlay list of search matches; showFilterDishList and hideFilterDishList set its height and
     * top margin in code, and it starts INVISIBLE.
     */
    private ListView               mDishSearchSuggestLv;
    private ListView               mDishShopcarLv;               // 已点菜品列表
    /**
     * startFilterDish cancels the running task before it starts a new one, so only the latest
     * search reaches onPostExecute; the cancelled loop checks isCancelled to stop early.
     */
    private SearchDishTask         mDishSearchSuggestTask;       // 搜索菜品任务

    // 送货模块
    private LinearLayout           mPhoneInputModuleContainer;   // 电话输入模块底层
    private EditText               mPhoneInputEt;                // 电话搜索输入框
    private ImageView              mPhoneInputClearIv;           // 清除输入按钮
    /**
     * Visible only while the phone input has text; a tap sends the phone search request.
     */
    private Button                 mAddressSearchBtn;
    private Button                 mAddNewAddressBtn;            // 新建收货地址信息
    private ListView               mAddressSearchSuggestLv;      // 客户列表
    private LinearLayout           mAddressEditContainerLl;      // 送货地址编辑模块容器，包含两个tab，外送模式和自提模式

    // 送货地址编辑模块
    private TextView               mAddressEditOutsideTabTv;               // 外送模式，收货地址存在详细的地址
    private TextView               mAddressEditArayacakTabTv;              // 自提模式，收货地址并不存在详细的地址
    private LinearLayout           mAddressEditOutsideContainerLl;         // 外送模式容器
    private LinearLayout           mAddressEditArayacakContainerLl;        // 自提模式容器
    private TextView               mAddressEditCityTv;                     // 收货地址所在城市
    private LinearLayout           mAddressEditDistrictContainerLl;        // 收货地址所在区域
    private TextView               mAddressEditDistrictTv;                 // 收货地址所在区域
    private EditText               mAddressEditDetailedAddressEt;          // 收货地址的详细地址
    /**
     * Shown only while the detailed address is non-empty; a tap clears the field.
     */
    private ImageView              mAddressEditDetailedAddressClearIv;
    private EditText               mOutsideContactNameEt;                 // 收货人姓名
    private TextView               mOutsideGenderMenTv;                    // 收货人性别男
    private TextView               mOutsideGenderWomenTv;                  // 收货人性别女
    private EditText               mOutsidePhoneEt;                       // 收货人的联系电话
    private ImageView              mOutsidePhoneClearIv;
    private LinearLayout           mOutsideDeliverContainerLl;             // 配送时间
    /**
     * Label of the chosen delivery time; getSendTime and the submit check compare its exact
     * trimmed text with the immediate-delivery label to treat the order as immediate.
     */
    private TextView               mOutsideDeliverTypeTv;
    private TextView               mOutsidePayWayCashTv;                   // 货到付款
    private TextView               mOutsidePayWayCardTv;                   // 刷卡
    /**
     * Icon of the invoice switch; its on or off image follows mIsNeedInvoice and is flipped in
     * onClick.
     */
    private ImageView              mOutsideNeedInvoiceIv;                  // 是否需要发票
    private View                   mOutsideInvoiceBar;                     // 发票栏
    private TextView               mOutsideInvoiceLabelTv;
    /**
     * Invoice title; shown only while invoicing is on, sent as invoice_name only then, and given a
     * default title when a new address is opened.
     */
    private EditText               mOutsideInvoiceEt;
    private EditText               mOutsideRemarkEt;                       // 收件人的备注
    private EditText               mArayacakContactNameEt;                 // 收货人姓名
    private TextView               mArayacakGenderMenTv;                   // 收货人性别男
    private TextView               mArayacakGenderWomenTv;                 // 收货人性别女
    private EditText               mArayacakPhoneEt;                       // 收货人的联系电话
    private ImageView              mArayacakPhoneClearIv;
    private LinearLayout           mArayacakDeliverContainerLl;            // 取餐时间
    /**
     * Label of the chosen pickup time; compared with the immediate-pickup label in the same way as
     * the delivery label.
     */
    private TextView               mArayacakDeliverTypeTv;
    private EditText               mArayacakRemarkEt;                      // 收件人的备注

    // 底部栏模块
    private View                   mBottomBar;
    /**
     * Shows the cart's amount; it is hidden whenever the amount is 0.
     */
    private TextView               mShopcarAmountTv;                       // 已点菜品总数
    private TextView               mShopcarSumPriceTv;                     // 已点菜品总价格
    private Button                 mShopcarSubmitBtn;                      // 下单
    private LinearLayout           mEdaisongContainerLl;                   // E代送模块
    private LinearLayout           mEdaisongClickBtn;                      // E代送选择按钮
    private ImageView              mEdaisongCheckBoxIv;                    // 选择按钮
    private TextView               mEdaisongCheckBoxTv;
    private TextView               mEdaisongTipTv;

    // 菜品数据
    private ArrayList<DishInfo>    mDishAllList;                           // 所有菜品的信息，来源网络请求
    /**
     * One list reused by every search task: doInBackground clears and refills it, then
     * showFilterDishList hands it to the suggestion adapter. It stays null until the first search
     * runs.
     */
    private ArrayList<DishInfo>    mDishSearchSuggestList;                 // 菜品搜索后的数据
    private TakeoutShopcarAdapter           mShopcarAdapter;                        // 已点菜品列表Adapter
    private TakeoutDishSearchSuggestAdapter mDishSuggestAdapter;                    // 菜品搜索建议列表Adapter
    private TakeoutConsigneeAdapter         mConsigneeAdapter;                      // 收货人搜索建议列表Adapter
    /**
     * True only when the Edaisong service is open and switched on; startSubmitOrder sends
     * deliver_type "1" only when this is true and the order is an outside delivery.
     */
    private boolean                mIsEdaisongSelected = false;
    // 联系人数据
    private String                 mRecipientName;
    /**
     * Chooses which tab and container are shown and which fields the confirm and submit requests
     * send; switching tabs keeps the shared recipient data.
     */
    private boolean                mIsOutsideDeliveryWay  = true;          // true,外送模式，false,自提模式
    /**
     * Sent as gender "0" when true and "1" when false; a stored address with gender 0 sets it to
     * true.
     */
    private boolean                mIsRecipientGenderMen  = true;
    /**
     * Trimmed phone text, written only by mContactPhoneChangeListener; it stays null until a phone
     * field first changes, and TextUtils.isEmpty treats null as empty.
     */
    private String                 mRecipientPhone;
    /**
     * Sent as payment_type "1" for cash and "2" for card; a stored address with payment_type 1
     * sets it to true.
     */
    private boolean                mIsCashPayWay          = true;          // true,现金支付，false,刷卡支付
    /**
     * Flipped by the invoice switch; while true the submit check requires a non-blank title.
     */
    private boolean                mIsNeedInvoice         = false;
    /**
     * Trimmed remark mirrored between both remark fields; startSubmitOrder sends an empty string
     * while it is null.
     */
    private String                 mRecipientRemark;
    /**
     * Stays null until its reply arrives; while both this and the recipient's own time list are
     * null, tapping a time row opens nothing.
     */
    private List<ConsigneeSendTimeInfo> mRestaurantSendTimeList;                        // 餐厅支持的配送时间，没有收货人配送时间时使用

    /**
     * Id of the chosen district; 0 means none is set, and then startSubmitOrder leaves district_id
     * and district_name out of the request.
     */
    private int                    mDistrictId;
    private String                 mDistrictText;

    // 时间数据
    private String                 mDeliverAddress;
    /**
     * Date part (yyyy-MM-dd) of a picked send time, set by the time dialog; with mSendTimeText it
     * forms the non-immediate result of getSendTime.
     */
    private String                 mSendTimeTitleText;
    /**
     * Time part (HH:mm) of a picked send time: the time wheel's selection, or the time the dialog
     * opened if the wheel was never filled.
     */
    private String                 mSendTimeText;
    /**
     * When it has a send time list, the time pickers offer that list instead of the restaurant
     * list.
     */
    private ConsigneeInfo          mConsigneeInfo;                         // 当前选中的收货人详情
    /**
     * Loaded by readData; it supplies the city label, the default district and the district
     * picker's entries, and it maps a stored district name to an id.
     */
    private ConsigneeCityInfo      mConsigneeCityInfo;

    /**
     * Builds the screen in a fixed order: all views are found first, then listeners and adapters
     * attach to them. Moving a listener step above the find steps would attach to null fields.
     */
    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_orders_takeout);
        mScrollView = (ScrollView) contentView.findViewById(R.id.view_orders_content_scrollview);
        initDishModuleView();
        inittAddressModuleView();
        initBottomModuleView();
        initPopWindow();
        setOnClickListener();
        addTextChangeListener();
        addFouceChangeListener();
        initAdapter();
        return contentView;
    }

    /**
     * Runs initValue and then readData after super.onCreate. readData starts three requests at
     * once; only the dish query shows a progress dialog, and only its reply dismisses it on
     * purpose.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.title_orders_takeout);
        setRootViewBackgroundColor(this.getResColor(R.color.content_bg_color));
        initValue();
        readData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The title-bar back button and the hardware back key both open the abandon-order dialog, so
     * the screen closes only from that dialog's confirm button.
     */
    @Override
    protected void onDefaultTitlebarLeftClick(View v) {
        goback();
    }

    /**
     * Returning true consumes the back key, so the default finish does not run before the dialog
     * is answered.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goback();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every protocol reply arrives here. The progress dialog is dismissed first for every message,
     * including replies to requests that never showed one. Each request has a success code and a
     * failure code, and a failure shows msg.obj as text when present, otherwise a fixed message.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        dismissProgressDialog();
        switch (msg.what) {
        // 读取所有菜品信息
            case 12357:
                // The full dish list that every later search filters; a search made before this
                // arrives leaves the suggestions unchanged.
                mDishAllList = (ArrayList<DishInfo>) msg.obj;
                break;
            case 12358:
                if (msg.obj != null) {
                    showCenterToast((String) msg.obj, 0);
                } else {
                    showCenterToast("读取菜品信息失败", 0);
                }
                // The screen cannot take an order without the dish list, so a load failure closes
                // it.
                finish();
                break;
            // 根据手机号搜索用户
            case 12359:
                // Recipient list from the phone search. A null or empty list opens a blank edit
                // form with the searched phone copied into it; otherwise the edit form is hidden
                // and the list is shown.
                final ArrayList<ConsigneeUserInfo> consigneeList = (ArrayList<ConsigneeUserInfo>) msg.obj;
                if (consigneeList == null || consigneeList.size() == 0) {
                    showAddressEditContainer(null);
                    showCenterToast("未查到相关记录 请添加新地址", 0);
                    break;
                }
                hideAddressEditContainer();

                // 由于列表布局存在延时，所以延迟滚动
                mConsigneeAdapter.setData(consigneeList);
                // The scroll waits 200 ms for the new rows to be laid out. y is the phone module's
                // top plus its parent's top minus an offset, e.g. 300 + 400 - 40 = 660.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int top = mPhoneInputModuleContainer.getTop();
                        int top2 = ((View) mPhoneInputModuleContainer.getParent()).getTop();
                        int y = top + top2 - (int) getResources().getDimensionPixelSize(R.dimen.orders_takeout_scroll_complete_as_top_offset);
                        mScrollView.scrollTo(0, y);
                    }
                }, 200);
                break;
            case 12360:
                showCenterToast("未查到相关记录 请添加新地址", 0);
                showAddressEditContainer(null);
                break;
            case 12361:
                // Details of the recipient picked from the list; its user address fills the edit
                // form, and its send time list becomes the first choice for the time pickers.
                mConsigneeInfo = (ConsigneeInfo) msg.obj;
                showAddressEditContainer(mConsigneeInfo.getUser_address());
                break;
            case 12362:
                if (msg.obj != null) {
                    showCenterToast((String) msg.obj, 0);
                } else {
                    showCenterToast("读取收货人详情失败", 0);
                }
                // The form still opens, blank, so the user can type the address by hand.
                showAddressEditContainer(null);
                break;
            case 12363:
                // Sets the city label and a default district: the district the supplier reply
                // names if there is one, otherwise the first listed district. With neither, the
                // label and mDistrictId keep their earlier values (0 at start).
                mConsigneeCityInfo = (ConsigneeCityInfo) msg.obj;
                mAddressEditCityTv.setText(mConsigneeCityInfo.getCity_name());
                if (mConsigneeCityInfo.getSupplier_district() != null) {
                    // 读取选取的区域
                    mAddressEditDistrictTv.setText(mConsigneeCityInfo.getSupplier_district().getName());
                    mDistrictId = mConsigneeCityInfo.getSupplier_district().getId();
                    mDistrictText = mConsigneeCityInfo.getSupplier_district().getName();
                } else {
                    if (mConsigneeCityInfo.getDistrict_list() == null || mConsigneeCityInfo.getDistrict_list().size() <= 0) {
                        break;
                    }
                    mAddressEditDistrictTv.setText(mConsigneeCityInfo.getDistrict_list().get(0).getName());
                    mDistrictId = mConsigneeCityInfo.getDistrict_list().get(0).getId();
                    mDistrictText = mConsigneeCityInfo.getDistrict_list().get(0).getName();
                }
                break;
            case 12364:
                if (msg.obj != null) {
                    showCenterToast((String) msg.obj, 0);
                } else {
                    showCenterToast("读取城区失败", 0);
                }
                break;
            // 获得餐厅支持的配送时间，收货人没有配送时间时使用
            case 12365:
                // Fallback time source for the pickers; the replaced list is used as is, and its
                // entries' time lists may later be trimmed by the time dialog.
                mRestaurantSendTimeList = (List<ConsigneeSendTimeInfo>) msg.obj;
                break;
            // 订单确认，获取订单价格
            case 12367:
                // Priced order from the confirm request. startSubmitOrder runs only from the
                // dialog's positive button, so the submit request always follows a confirm reply.
                final OrderConfirmPriceInfo orderConfirmPriceInfo = (OrderConfirmPriceInfo) msg.obj;
                DialogUtil.showOrderPriceDialog(this, orderConfirmPriceInfo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSubmitOrder();
                    }
                });
                break;
            case 12368:
                if (msg.obj != null) {
                    // An error code in arg1 above 40000 also reloads the dish list before the
                    // message is shown; lower codes only show the message.
                    if (msg.arg1 > 40000) { // 需要刷新菜品
                        queryAllDish();
                        showCenterToast((String) msg.obj, 0);
                    } else {
                        showCenterToast((String) msg.obj, 0);
                    }
                } else {
                    showCenterToast("操作失败，请尝试重新下单", 0);
                }
                break;
            // 下单成功
            case 12369:
                if (mDataPref.hasTianZx()) {
                    TzxUtil.getInstance(TakeoutOrdersActivity.this).getOrderInfo(msg.obj.toString(), 1);
                }
                showCenterToast("下单成功", 0);
                // msg.obj is the order number; it is passed to TzxUtil when hasTianZx is set, and
                // returned to the caller as the "order_number" extra with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("order_number", (String) msg.obj);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 12370:
                if (msg.obj != null) {
                    showCenterToast((String) msg.obj, 0);
                } else {
                    showCenterToast("操作失败，请尝试重新下单", 0);
                }
                break;
        }
    }

    /**
     * 初始化菜品模块
     */
    private void initDishModuleView() {
        mDishInputModuleContainer = (LinearLayout) contentView.findViewById(R.id.view_orders_takeout_dishes_module);
        mDishInputEt = (EditText) contentView.findViewById(R.id.dish_search_input_et);
        mDishInputClearIv = (ImageView) contentView.findViewById(R.id.dish_search_input_clear_iv);
        mDishInputCompleteBtn = (Button) contentView.findViewById(R.id.dish_search_input_complete_btn);
        // The cart list is the shopping-cart ListView that initAdapter later binds; footer
        // dividers are turned off.
        mDishShopcarLv = (ListView) contentView.findViewById(R.id.orders_takeout_shopcar_dish_lv);
        mDishShopcarLv.setFooterDividersEnabled(false);
    }

    /**
     * 初始化地址模块
     */
    private void inittAddressModuleView() {
        // 收货人电话搜索模块
        mPhoneInputModuleContainer = (LinearLayout) contentView.findViewById(R.id.view_orders_takeout_deliver_top_container_ll);
        mPhoneInputEt = (EditText) contentView.findViewById(R.id.address_record_search_input_et);
        mPhoneInputClearIv = (ImageView) contentView.findViewById(R.id.address_record_search_input_clear_iv);
        mAddressSearchBtn = (Button) contentView.findViewById(R.id.address_record_search_btn);
        mAddNewAddressBtn = (Button) contentView.findViewById(R.id.address_record_add_new_address_btn);
        mAddressSearchSuggestLv = (ListView) contentView.findViewById(R.id.view_orders_takeout_address_search_result_lv);

        // 客户地址编辑模块
        mAddressEditContainerLl = (LinearLayout) contentView.findViewById(R.id.view_orders_takeout_address_edit_zone_ll);

        // 送货方式选择
        mAddressEditOutsideTabTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_tv);
        mAddressEditArayacakTabTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_arayacak_tv);
        // 地址编辑页面
        mAddressEditOutsideContainerLl = (LinearLayout) contentView.findViewById(R.id.view_orders_takeout_deliver_type_layout);
        mAddressEditArayacakContainerLl = (LinearLayout) contentView.findViewById(R.id.view_orders_takeout_arayacak_type_layout);
        mAddressEditCityTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_city_tv);
        mAddressEditDistrictContainerLl = (LinearLayout) contentView.findViewById(R.id.view_orders_takeout_outside_district_zone_ll);
        mAddressEditDistrictTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_district_tv);
        mAddressEditDetailedAddressEt = (EditText) contentView.findViewById(R.id.view_orders_takeout_outside_detailed_address_et);
        mAddressEditDetailedAddressClearIv = (ImageView) contentView.findViewById(R.id.view_orders_takeout_outside_detailed_address_clear_iv);
        // 客户信息
        mOutsideContactNameEt = (EditText) contentView.findViewById(R.id.view_orders_takeout_outside_name_et);
        mOutsideGenderMenTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_gender_men_tv);
        mOutsideGenderWomenTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_gender_women_tv);
        mOutsidePhoneEt = (EditText) contentView.findViewById(R.id.view_orders_takeout_outside_phone_et);
        mOutsidePhoneClearIv = (ImageView) contentView.findViewById(R.id.view_orders_takeout_outside_phone_clear_iv);
        mOutsideDeliverContainerLl = (LinearLayout) contentView.findViewById(R.id.view_orders_takeout_outside_delivery_type_ll);
        mOutsideDeliverTypeTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_delivery_type_tv);
        // 支付方式及备注
        mOutsidePayWayCashTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_pay_way_cash_tv);
        mOutsidePayWayCardTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_pay_way_card_tv);
        mOutsideNeedInvoiceIv = (ImageView) contentView.findViewById(R.id.view_orders_takeout_outside_invoice_setting_iv);
        mOutsideInvoiceBar = contentView.findViewById(R.id.view_orders_takeout_outside_invoice_bar);
        mOutsideInvoiceLabelTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_outside_invoice_label_tv);
        mOutsideInvoiceEt = (EditText) contentView.findViewById(R.id.view_orders_takeout_outside_invoice_et);
        mOutsideRemarkEt = (EditText) contentView.findViewById(R.id.view_orders_takeout_outside_remark_et);

        mArayacakContactNameEt = (EditText) contentView.findViewById(R.id.view_orders_takeout_arayacak_name_et);
        mArayacakGenderMenTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_arayacak_gender_men_tv);
        mArayacakGenderWomenTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_arayacak_gender_women_tv);
        mArayacakPhoneEt = (EditText) contentView.findViewById(R.id.view_orders_takeout_arayacak_phone_et);
        mArayacakPhoneClearIv = (ImageView) contentView.findViewById(R.id.view_orders_takeout_arayacak_phone_clear_iv);
        mArayacakDeliverContainerLl = (LinearLayout) contentView.findViewById(R.id.view_orders_takeout_arayacak_delivery_type_ll);
        mArayacakDeliverTypeTv = (TextView) contentView.findViewById(R.id.view_orders_takeout_arayacak_delivery_type_tv);
        mArayacakRemarkEt = (EditText) contentView.findViewById(R.id.view_orders_takeout_arayacak_remark_et);

        // The invoice bar shows only when the stored invoice switch is open; it is read once here
        // while the views are built.
        if (mDataPref.isInvoiceOpenStatus()) {
            mOutsideInvoiceBar.setVisibility(View.VISIBLE);
        } else {
            mOutsideInvoiceBar.setVisibility(View.GONE);
        }

        // The Edaisong views are found during view setup so that initValue and the click handler
        // can use them.
        initEdaisongView();
    }

    /**
     * 初始化E代送模块
     */
    private void initEdaisongView() {
        mEdaisongContainerLl = (LinearLayout) contentView.findViewById(R.id.view_edaisong_join_ll);
        mEdaisongClickBtn = (LinearLayout) contentView.findViewById(R.id.view_edaisong_join_btn);
        mEdaisongCheckBoxIv = (ImageView) contentView.findViewById(R.id.view_edaisong_select_cb);
        mEdaisongCheckBoxTv = (TextView) contentView.findViewById(R.id.view_edaisong_select_tv);
        mEdaisongTipTv = (TextView) contentView.findViewById(R.id.view_edaisong_join_tip_tv);
    }

    /**
     * 初始化底部菜品列表和下单按钮模块
     */
    private void initBottomModuleView() {
        mBottomBar = contentView.findViewById(R.id.view_orders_takeout_bottom_bar);
        mShopcarAmountTv = (TextView) contentView.findViewById(R.id.orders_takeout_bottom_amount);
        mShopcarSumPriceTv = (TextView) contentView.findViewById(R.id.orders_takeout_bottom_sum_price_tv);
        mShopcarSubmitBtn = (Button) contentView.findViewById(R.id.orders_takeout_bottom_submit_btn);
    }

    /**
     * 初始化搜索菜品窗体
     */
    private void initPopWindow() {
        // 菜品搜索建议列表
        mDishSearchSuggestLv = (ListView) contentView.findViewById(R.id.view_orders_takeout_dishes_search_suggest_lv);
        // The suggestion list gets the content background and starts INVISIBLE; it is shown only
        // when a search returns matches.
        mDishSearchSuggestLv.setBackgroundColor(getResColor(R.color.content_bg_color));
        mDishSearchSuggestLv.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化所有Adapter
     */
    private void initAdapter() {
        // Each adapter gets this activity and its list. The cart adapter is the source of the
        // count, amount, sum price and the dish_list string for both order requests.
        mShopcarAdapter = new TakeoutShopcarAdapter(this, mDishShopcarLv);
        mDishSuggestAdapter = new TakeoutDishSearchSuggestAdapter(this, mDishSearchSuggestLv);
        mConsigneeAdapter = new TakeoutConsigneeAdapter(this, mAddressSearchSuggestLv);

        mDishShopcarLv.setAdapter(mShopcarAdapter);
        mDishSearchSuggestLv.setAdapter(mDishSuggestAdapter);
        mAddressSearchSuggestLv.setAdapter(mConsigneeAdapter);
    }

    /**
     * 初始化需要事件的控件并设置监听器
     */
    private void setOnClickListener() {
        // 菜品输入模块
        mDishInputClearIv.setOnClickListener(this);
        // Each view here routes to onClick, which matches it by id; a view added here needs a
        // matching case there.
        mDishInputCompleteBtn.setOnClickListener(this);
        // 送货地址搜索
        mPhoneInputClearIv.setOnClickListener(this);
        mAddressSearchBtn.setOnClickListener(this);
        mAddNewAddressBtn.setOnClickListener(this);
        // 送货地址编辑
        mAddressEditOutsideTabTv.setOnClickListener(this);
        mAddressEditArayacakTabTv.setOnClickListener(this);
        mAddressEditDistrictContainerLl.setOnClickListener(this);
        mAddressEditDetailedAddressClearIv.setOnClickListener(this);
        mOutsideGenderMenTv.setOnClickListener(this);
        mOutsideGenderWomenTv.setOnClickListener(this);
        mOutsidePhoneClearIv.setOnClickListener(this);
        mOutsideDeliverContainerLl.setOnClickListener(this);
        mOutsidePayWayCashTv.setOnClickListener(this);
        mOutsidePayWayCardTv.setOnClickListener(this);
        mOutsideNeedInvoiceIv.setOnClickListener(this);
        mArayacakGenderMenTv.setOnClickListener(this);
        mArayacakGenderWomenTv.setOnClickListener(this);
        mArayacakPhoneClearIv.setOnClickListener(this);
        mArayacakDeliverContainerLl.setOnClickListener(this);
        // 下单
        mShopcarSubmitBtn.setOnClickListener(this);
        // E代送
        mEdaisongClickBtn.setOnClickListener(this);
    }

    /**
     * 进行各种变量的初始化工作
     */
    private void initValue() {
        // Edaisong starts from the stored switch only when the service is open, otherwise off. The
        // container is shown either way, so a tap can offer to open the service.
        if (mDataPref.isOpenEDaiSong()) {
            mIsEdaisongSelected = mDataPref.getEDaiSongSwitchStatus();
        } else {
            mIsEdaisongSelected = false;
        }
        mEdaisongContainerLl.setVisibility(View.VISIBLE);
        setEdsSwitchSelectStatus();
        // Recolours the last two characters of the invoice label; the label must be at least two
        // characters long, or setSpan gets a negative start.
        SpannableString msp2 = new SpannableString(getText(R.string.orders_takeout_address_module_invoice_label));
        msp2.setSpan(new ForegroundColorSpan(0),
                getText(R.string.orders_takeout_address_module_invoice_label).length() - 2,
                getText(R.string.orders_takeout_address_module_invoice_label).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mOutsideInvoiceLabelTv.setText(msp2);

        // The cart starts empty, so the sum shows a formatted zero and the submit button starts in
        // its disabled look.
        mShopcarSumPriceTv.setText("￥" + StringUtils.formatPrice(0.0));
        setSubmitStatus();
    }

    /**
     * 请求各种服务器数据
     */
    private void readData() {
        // Three independent requests: dishes, the restaurant's send times and the city with its
        // districts. The replies may arrive in any order, and each one fills its own field.
        queryAllDish();
        querySendTimes();
        queryCityDistrict();
    }

    /**
     * 设置E代送开关状态
     */
    private void setEdsSwitchSelectStatus() {
        // Only changes the icon, background and text colour; the flag itself is set by the caller.
        if (mIsEdaisongSelected) {
            mEdaisongCheckBoxIv.setImageResource(R.drawable.ic_edaisong_sel);
            mEdaisongClickBtn.setBackgroundResource(R.drawable.edaisong_selected_bg);
            mEdaisongCheckBoxTv.setTextColor(getResources().getColor(R.color.orders_takeout_price_text_color));
        } else {
            mEdaisongClickBtn.setBackgroundResource(R.drawable.orders_takeout_dish_input_bg);
            mEdaisongCheckBoxIv.setImageResource(R.drawable.ic_edaisong_nor);
            mEdaisongCheckBoxTv.setTextColor(getResources().getColor(R.color.orders_takeout_confirm_price_label_text_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击E代送选择按钮
            case R.id.view_edaisong_join_btn:
                // 是否开通了E代送服务
                boolean isEdaisong = mDataPref.isOpenEDaiSong();
                // The service state is read again on every tap, so a change to the stored flag is
                // seen on the next tap.
                if (isEdaisong) {
                    // 切换是否使用E代送
                    mIsEdaisongSelected = mIsEdaisongSelected ? false : true;
                    setEdsSwitchSelectStatus();
                } else {
                    // 提示开通E代送
                    showUndredgeEdaisongDialog();
                }
                break;
            // 地址信息模块
            case R.id.view_orders_takeout_arayacak_gender_men_tv:
            // Both tabs' gender buttons share one flag, and selectGender repaints both tabs so
            // they always match.
            case R.id.view_orders_takeout_outside_gender_men_tv:
                mIsRecipientGenderMen = true;
                selectGender();
                break;
            case R.id.view_orders_takeout_arayacak_gender_women_tv:
            case R.id.view_orders_takeout_outside_gender_women_tv:
                mIsRecipientGenderMen = false;
                selectGender();
                break;
            case R.id.view_orders_takeout_arayacak_phone_clear_iv:
                mArayacakPhoneEt.setText("");
                break;
            case R.id.view_orders_takeout_arayacak_delivery_type_ll:
                // The recipient's own time list is used if present, otherwise the restaurant list.
                // A shallow copy gets an immediate-pickup entry with no times at index 0, which
                // the dialog treats as the immediate choice. With neither list, nothing opens.
                if (mConsigneeInfo != null && mConsigneeInfo.getSend_time_list() != null) {
                    List<ConsigneeSendTimeInfo> timeList = new ArrayList(mConsigneeInfo.getSend_time_list());
                    // 增加立即取餐
                    ConsigneeSendTimeInfo nowSend = new ConsigneeSendTimeInfo();
                    nowSend.setTime_title("立即取餐");
                    nowSend.setTime_list(new ArrayList<ConsigneeSendTimeInfo.TimeItem>());
                    timeList.add(0, nowSend);
                    popOutsideTimeSelectDialog(this, "取餐时间", mArayacakDeliverTypeTv, timeList);
                    break;
                }
                if (mRestaurantSendTimeList != null) {
                    List<ConsigneeSendTimeInfo> timeList = new ArrayList(mRestaurantSendTimeList);
                    // 增加立即取餐
                    ConsigneeSendTimeInfo nowSend = new ConsigneeSendTimeInfo();
                    nowSend.setTime_title("立即取餐");
                    nowSend.setTime_list(new ArrayList<ConsigneeSendTimeInfo.TimeItem>());
                    timeList.add(0, nowSend);
                    popOutsideTimeSelectDialog(this, "取餐时间", mArayacakDeliverTypeTv, timeList);
                }
                break;

            // 底部栏模块
            case R.id.orders_takeout_bottom_submit_btn:
                // Checks run in this order and stop at the first failure with a toast: cart,
                // detailed address (outside delivery only), name, phone, phone format, total
                // price, invoice title, and send time not in the past. setSubmitStatus only
                // recolours the button, so these checks are what block a submit.
                if (!isHasShopcarDish()) {
                    showCenterToast("尚未点餐", 0);
                    break;
                }
                // mDeliverAddress is refreshed by isHasDeliverInfo on every setSubmitStatus call,
                // and the address watcher calls that on every edit, so this value is current.
                if (mIsOutsideDeliveryWay && TextUtils.isEmpty(mDeliverAddress)) {
                    showCenterToast("未填写详细地址", 0);
                    break;
                }
                if (TextUtils.isEmpty(mRecipientName)) {
                    showCenterToast("未填写客户名称", 0);
                    break;
                }
                if (TextUtils.isEmpty(mRecipientPhone)) {
                    showCenterToast("未填写客户手机号", 0);
                    break;
                }
                if (!StringUtils.validatePhone(mRecipientPhone.trim())) {
                    showCenterToast("请填写正确格式的手机号", 0);
                    break;
                }
                // The cart total is compared with 200000.0, in the same units getSumPrice returns;
                // an equal total still passes.
                if (mShopcarAdapter.getSumPrice() > 200000.0) {
                    showCenterToast(R.string.orders_price_overflow_tip, 0);
                    break;
                }
                if (mIsNeedInvoice && TextUtils.isEmpty(mOutsideInvoiceEt.getText().toString().trim())) {
                    showCenterToast("未填写发票抬头", 0);
                    break;
                }
                // 配送时间判断，如果是“立即配送”或“立即取餐”不需要判断，其他情况不能早于当前时间
                if ((mIsOutsideDeliveryWay && "立即配送".equals(mOutsideDeliverTypeTv.getText().toString().trim()))
                        || (!mIsOutsideDeliveryWay && "立即取餐".equals(mArayacakDeliverTypeTv.getText().toString().trim()))) {
                    // 这两种情况无所谓
                } else {
                    // A picked time must parse as yyyy-MM-dd HH:mm:ss; getSendTime gives that form
                    // only when both parts are set, e.g. a date and 18:30 give "... 18:30:00". Its
                    // other forms end at minutes, so parse throws, the stack trace is printed and
                    // the order goes ahead without the time check.
                    String sendTimeText = getSendTime();
                    SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        long sendTime = sdf.parse(sendTimeText).getTime();
                        if (sendTime < System.currentTimeMillis()) {
                            if (mIsOutsideDeliveryWay) {
                                showCenterToast("外送时间不能小于当前时间", 0);
                            } else {
                                showCenterToast("自提时间不能小于当前时间", 0);
                            }
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Only the confirm request is sent here; the submit request follows from the price
                // dialog.
                startComfirmShopcarOrder();
                break;

            // 客户模块
            case R.id.address_record_search_input_clear_iv:
                // Clearing the phone search also empties and hides the result list, but leaves an
                // open edit form as it is.
                mPhoneInputEt.setText("");
                mConsigneeAdapter.clear();
                mAddressSearchSuggestLv.setVisibility(View.GONE);
                break;
            case R.id.address_record_search_btn:
                startSearchAddressInfoByPhone();
                break;
            case R.id.address_record_add_new_address_btn:
                showAddressEditContainer(null);
                break;

            // 地址编辑模块
            case R.id.view_orders_takeout_outside_tv:
                // Set the flag first, because switchDeliveryWayTab paints the tabs from it.
                mIsOutsideDeliveryWay = true;
                switchDeliveryWayTab();
                break;
            case R.id.view_orders_takeout_arayacak_tv:
                mIsOutsideDeliveryWay = false;
                switchDeliveryWayTab();
                break;
            case R.id.view_orders_takeout_outside_district_zone_ll:
                // 弹出城区选择菜单
                if (mConsigneeCityInfo != null && mConsigneeCityInfo.getDistrict_list() != null) {
                    // The district picker opens only after the city reply has brought a district
                    // list.
                    popDistrictSelectDialog(this, "选择区域", mAddressEditDistrictTv, mConsigneeCityInfo.getDistrict_list());
                }
                break;
            case R.id.view_orders_takeout_outside_detailed_address_clear_iv:
                mAddressEditDetailedAddressEt.setText("");
                break;
            case R.id.view_orders_takeout_outside_phone_clear_iv:
                mOutsidePhoneEt.setText("");
                break;
            case R.id.view_orders_takeout_outside_delivery_type_ll:
                // Same source choice as the pickup picker, with an immediate-delivery entry
                // inserted at index 0.
                if (mConsigneeInfo != null && mConsigneeInfo.getSend_time_list() != null) {
                    List<ConsigneeSendTimeInfo> timeList = new ArrayList(mConsigneeInfo.getSend_time_list());
                    // 增加立即配送
                    ConsigneeSendTimeInfo nowSend = new ConsigneeSendTimeInfo();
                    nowSend.setTime_title("立即配送");
                    nowSend.setTime_list(new ArrayList<ConsigneeSendTimeInfo.TimeItem>());
                    timeList.add(0, nowSend);
                    popOutsideTimeSelectDialog(this, "配送时间", mOutsideDeliverTypeTv, timeList);
                    break;
                }
                if (mRestaurantSendTimeList != null) {
                    List<ConsigneeSendTimeInfo> timeList = new ArrayList(mRestaurantSendTimeList);
                    // 增加立即配送
                    ConsigneeSendTimeInfo nowSend = new ConsigneeSendTimeInfo();
                    nowSend.setTime_title("立即配送");
                    nowSend.setTime_list(new ArrayList<ConsigneeSendTimeInfo.TimeItem>());
                    timeList.add(0, nowSend);
                    popOutsideTimeSelectDialog(this, "配送时间", mOutsideDeliverTypeTv, timeList);
                }
                break;
            case R.id.view_orders_takeout_outside_pay_way_cash_tv:
                mIsCashPayWay = true;
                selectOutsidePayWay();
                break;
            case R.id.view_orders_takeout_outside_pay_way_card_tv:
                mIsCashPayWay = false;
                selectOutsidePayWay();
                break;
            case R.id.view_orders_takeout_outside_invoice_setting_iv:
                // The views are updated from the old flag before it is flipped. Turning invoicing
                // on shows the title field, focuses it and puts the cursor at the end of any text.
                if (mIsNeedInvoice) {
                    mOutsideNeedInvoiceIv.setImageResource(R.drawable.tog_off_normal);
                    mOutsideInvoiceEt.setVisibility(View.GONE);
                } else {
                    mOutsideNeedInvoiceIv.setImageResource(R.drawable.tog_on_normal);
                    mOutsideInvoiceEt.setVisibility(View.VISIBLE);
                    mOutsideInvoiceEt.requestFocus();
                    mOutsideInvoiceEt.setSelection(mOutsideInvoiceEt.getText().toString().length());
                }
                mIsNeedInvoice = mIsNeedInvoice ? false : true;
                break;

            // 菜品模块
            case R.id.dish_search_input_clear_iv:
                // Emptying the text fires the dish watcher, which hides the suggestions and the
                // clear icon.
                mDishInputEt.setText("");
                break;
            case R.id.dish_search_input_complete_btn:
                // Ends the search: hides the button and the suggestion list and closes the
                // keyboard, leaving the typed text in place.
                mDishInputCompleteBtn.setVisibility(View.GONE);
                mDishSearchSuggestLv.setVisibility(View.GONE);
                Tools.hideIMM(this, mDishInputEt);
                break;
        }
    }

    /**
     * 点击返回，提示用户是否确定放弃下单
     */
    private void goback() {
        // Every back path goes through this confirmation; only its positive button finishes the
        // activity.
        showWaiveOrdersDialog();
    }

    /**
     * 显示放弃下单提示窗口
     */
    private void showWaiveOrdersDialog() {
        DialogUtil.showTipContentDialog(this, "确认放弃下单吗", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * 切换外送和自提页面
     */
    private void switchDeliveryWayTab() {
        // Repaints both tabs and shows only the matching container; callers set
        // mIsOutsideDeliveryWay before calling.
        if (mIsOutsideDeliveryWay) {
            mAddressEditOutsideTabTv.setTextColor(0xffffffff);
            mAddressEditOutsideTabTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_left_sel);
            mAddressEditArayacakTabTv.setTextColor(getResColor(R.color.orders_takeout_price_text_color));
            mAddressEditArayacakTabTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_right_nor);

            mAddressEditOutsideContainerLl.setVisibility(View.VISIBLE);
            mAddressEditArayacakContainerLl.setVisibility(View.GONE);
        } else {
            mAddressEditArayacakTabTv.setTextColor(0xffffffff);
            mAddressEditArayacakTabTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_right_sel);
            mAddressEditOutsideTabTv.setTextColor(getResColor(R.color.orders_takeout_price_text_color));
            mAddressEditOutsideTabTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_left_nor);

            mAddressEditOutsideContainerLl.setVisibility(View.GONE);
            mAddressEditArayacakContainerLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择性别
     */
    private void selectGender() {
        // Both tabs have their own gender buttons, so both are repainted from the one shared flag.
        selectOutsideGender();
        selectArayacakGender();
    }

    private void selectOutsideGender() {
        if (mIsRecipientGenderMen) {
            mOutsideGenderMenTv.setTextColor(0xffffffff);
            mOutsideGenderMenTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_left_sel);
            mOutsideGenderWomenTv.setTextColor(getResColor(R.color.orders_takeout_price_text_color));
            mOutsideGenderWomenTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_right_nor);
        } else {
            mOutsideGenderWomenTv.setTextColor(0xffffffff);
            mOutsideGenderWomenTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_right_sel);
            mOutsideGenderMenTv.setTextColor(getResColor(R.color.orders_takeout_price_text_color));
            mOutsideGenderMenTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_left_nor);
        }
    }

    private void selectArayacakGender() {
        if (mIsRecipientGenderMen) {
            mArayacakGenderMenTv.setTextColor(0xffffffff);
            mArayacakGenderMenTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_left_sel);
            mArayacakGenderWomenTv.setTextColor(getResColor(R.color.orders_takeout_price_text_color));
            mArayacakGenderWomenTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_right_nor);
        } else {
            mArayacakGenderWomenTv.setTextColor(0xffffffff);
            mArayacakGenderWomenTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_right_sel);
            mArayacakGenderMenTv.setTextColor(getResColor(R.color.orders_takeout_price_text_color));
            mArayacakGenderMenTv.setBackgroundResource(R.drawable.ic_orders_takeout_btn_left_nor);
        }
    }

    /**
     * 选择支付方式
     */
    private void selectOutsidePayWay() {
        // Only the outside tab has payment buttons; the flag is still sent for pickup orders.
        if (mIsCashPayWay) {
            mOutsidePayWayCashTv.setTextColor(0xffffffff);
            mOutsidePayWayCashTv.setBackgroundResource(R.drawable.ic_orders_search_btn_pre);
            mOutsidePayWayCardTv.setTextColor(getResColor(R.color.orders_takeout_price_text_color));
            mOutsidePayWayCardTv.setBackgroundResource(R.drawable.ic_orders_search_btn_nor);
        } else {
            mOutsidePayWayCardTv.setTextColor(0xffffffff);
            mOutsidePayWayCardTv.setBackgroundResource(R.drawable.ic_orders_search_btn_pre);
            mOutsidePayWayCashTv.setTextColor(getResColor(R.color.orders_takeout_price_text_color));
            mOutsidePayWayCashTv.setBackgroundResource(R.drawable.ic_orders_search_btn_nor);
        }
    }

    /**
     * 根据当前情况设置下单按钮的可点击状态，当外送地址存在详细时，必须有详细地址，其他情况只需要联系人和电话号即可
     */
    private void setSubmitStatus() {
        // Only text colour and background change; the button keeps its click listener in both
        // states. isHasDeliverInfo also copies the detailed address into mDeliverAddress as a side
        // effect.
        if (isHasDeliverInfo() && isHasShopcarDish()) {
            mShopcarSubmitBtn.setTextColor(getResColor(R.color.text_color_white));
            mShopcarSubmitBtn.setBackgroundResource(R.drawable.btn_orders_submit_selector);
        } else {
            mShopcarSubmitBtn.setTextColor(getResColor(R.color.orders_takeout_hint_text_color));
            mShopcarSubmitBtn.setBackgroundResource(R.drawable.ic_orders_submit_dis);
        }
    }

    /**
     * 开始检索菜品，当用户输入完成后开始检索
     */
    private void startFilterDish(String filterText) {
        // Runs on every change to a non-empty dish input. The previous task is cancelled so that
        // its stale results do not reach showFilterDishList.
        if (mDishSearchSuggestTask != null) {
            mDishSearchSuggestTask.cancel(true);
            mDishSearchSuggestTask = null;
        }
        mDishSearchSuggestTask = new SearchDishTask();
        mDishSearchSuggestTask.execute(filterText);
    }

    /**
     * 显示检索后的菜品列表，并调整列表的高度和位置
     */
    private void showFilterDishList() {
        // maxHeight is the gap from the list's top on screen to the bottom bar's top, e.g. 1700 -
        // 500 = 1200 px.
        int[] lvLocation = new int[2];
        int[] bottomBarLocation = new int[2];
        mDishSearchSuggestLv.getLocationOnScreen(lvLocation);
        mBottomBar.getLocationOnScreen(bottomBarLocation);
        int maxHeight = bottomBarLocation[1] - lvLocation[1]; // 列表到底部栏的距离

        int minTopMargin = mDishInputModuleContainer.getTop() + mDishInputModuleContainer.getMeasuredHeight()
                + (int) this.getResources().getDimensionPixelOffset(R.dimen.orders_takeout_dish_suggest_list_divider_height);
        mScrollView.measure(0, 0);
        int smallHeight = mScrollView.getMeasuredHeight() - minTopMargin;

        // 当检索结果为0个的时候不显示，当检索结果存在的时候显示
        if (mDishSearchSuggestList == null || mDishSearchSuggestList.size() == 0) {
            // 说明没有搜索出结果
            mDishSearchSuggestLv.setVisibility(View.INVISIBLE);
        } else {
            mDishSearchSuggestLv.setVisibility(View.VISIBLE);
        }
        // The adapter gets the list even when it is empty, so the old rows go away along with the
        // visibility change above.
        mDishSuggestAdapter.setData(mDishSearchSuggestList);
        ViewUtils.setListViewHeightBasedOnChildren(mDishSearchSuggestLv);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDishSearchSuggestLv.getLayoutParams();
        // The height becomes the larger of the gap and the full height of the rows: 800 px of rows
        // gives 1200, and 1500 px gives 1500, so the list always reaches the bottom bar.
        if (lp.height > maxHeight) {
            maxHeight = lp.height;
        }
        lp.height = maxHeight;

        // The list sits just below the dish input module plus a divider, so it overlays the
        // content under the input.
        lp.topMargin = mDishInputModuleContainer.getTop() + mDishInputModuleContainer.getMeasuredHeight()
                + (int) this.getResources().getDimensionPixelOffset(R.dimen.orders_takeout_dish_suggest_list_divider_height);
        mDishSearchSuggestLv.setLayoutParams(lp);
        mScrollView.invalidate();
    }

    /**
     * 隐藏检索后的结果
     */
    private void hideFilterDishList() {
        // Empties the suggestions and shrinks the list to its now-empty content, keeping the same
        // top margin as showFilterDishList.
        mDishSuggestAdapter.clear();
        ViewUtils.setListViewHeightBasedOnChildren(mDishSearchSuggestLv);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDishSearchSuggestLv.getLayoutParams();
        lp.topMargin = mDishInputModuleContainer.getTop() + mDishInputModuleContainer.getMeasuredHeight()
                + (int) this.getResources().getDimensionPixelOffset(R.dimen.orders_takeout_dish_suggest_list_divider_height);
        mDishSearchSuggestLv.setLayoutParams(lp);
        mDishSearchSuggestLv.invalidate();
        mScrollView.invalidate();
    }

    /**
     * Returns to search-result mode: the result list and the new-address button are shown again,
     * and the edit form is hidden.
     */
    private void hideAddressEditContainer() {
        mAddNewAddressBtn.setVisibility(View.VISIBLE);
        mAddressSearchSuggestLv.setVisibility(View.VISIBLE);
        mAddressEditContainerLl.setVisibility(View.GONE);
    }

    /**
     * 显示编辑送货地址的容器
     */
    private void showAddressEditContainer(ConsigneeUserInfo consigneeUserInfo) {
        // Opens the edit form. Setting the name, phone and remark fields fires the shared
        // watchers, and that is how mRecipientName, mRecipientPhone and mRecipientRemark are
        // filled from a stored address.
        mAddNewAddressBtn.setVisibility(View.GONE);
        mAddressSearchSuggestLv.setVisibility(View.GONE);
        mAddressEditContainerLl.setVisibility(View.VISIBLE);

        if (consigneeUserInfo != null) {
            // send_type 2 selects outside delivery, the same value the requests send. Any other
            // value selects pickup and clears the detailed address.
            if (consigneeUserInfo.getSend_type() == 2) { // 外送
                mIsOutsideDeliveryWay = true;
                switchDeliveryWayTab();
                mAddressEditDetailedAddressEt.setText(consigneeUserInfo.getAddress());
            } else {
                mIsOutsideDeliveryWay = false;
                switchDeliveryWayTab();
                mAddressEditDetailedAddressEt.setText("");
            }
            mAddressEditCityTv.setText(consigneeUserInfo.getCity());
            mAddressEditDistrictTv.setText(consigneeUserInfo.getDistrict_name());
            // The district id is found by exact name match in the loaded city data; with no match,
            // or before the city reply has arrived, mDistrictId keeps its earlier value.
            if (mConsigneeCityInfo != null && mConsigneeCityInfo.getDistrict_list() != null) {
                for (ConsigneeDistrictInfo districtInfo : mConsigneeCityInfo.getDistrict_list()) {
                    if (districtInfo.getName() != null && districtInfo.getName().equals(consigneeUserInfo.getDistrict_name())) {
                        mDistrictId = districtInfo.getId();
                        mDistrictText = districtInfo.getName();
                        break;
                    }
                }
            }
            mOutsideContactNameEt.setText(consigneeUserInfo.getName());
            mArayacakContactNameEt.setText(consigneeUserInfo.getName());
            // Gender 0 means men, and any other value means women, the same mapping
            // startSubmitOrder sends back.
            if (consigneeUserInfo.getGender() == 0) {
                mIsRecipientGenderMen = true;
                selectGender();
            } else {
                mIsRecipientGenderMen = false;
                selectGender();
            }

            // Payment type 1 selects cash; any other value selects card.
            if (consigneeUserInfo.getPayment_type() == 1) {
                mIsCashPayWay = true;
                selectOutsidePayWay();
            } else {
                mIsCashPayWay = false;
                selectOutsidePayWay();
            }

            mOutsidePhoneEt.setText(consigneeUserInfo.getMobile());
            mArayacakPhoneEt.setText(consigneeUserInfo.getMobile());
            // The invoice title and remarks are written only when the stored value is non-empty,
            // so text from an earlier recipient can remain.
            if (!TextUtils.isEmpty(consigneeUserInfo.getInvoice_name())) {
                mOutsideInvoiceEt.setText(consigneeUserInfo.getInvoice_name());
            }
            if (!TextUtils.isEmpty(consigneeUserInfo.getRemarks())) {
                mOutsideRemarkEt.setText(consigneeUserInfo.getRemarks());
                mArayacakRemarkEt.setText(consigneeUserInfo.getRemarks());
            }
        } else {
            // New address: the text fields are cleared, and the watchers reset the recipient name
            // and phone to "". The remark fields are not cleared here.
            mAddressEditDetailedAddressEt.setText("");
            mOutsideContactNameEt.setText("");
            mArayacakContactNameEt.setText("");
            mOutsidePhoneEt.setText("");
            mArayacakPhoneEt.setText("");
            mOutsideInvoiceEt.setText("个人"); // 默认发票抬头为个人
            // The phone typed in the search box, if any, is copied into both phone fields, and the
            // phone watcher stores it.
            String s = mPhoneInputEt.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                mOutsidePhoneEt.setText(s);
                mArayacakPhoneEt.setText(s);
            }
            // 当没有收货人数据的时候，自动聚焦到详细地址的输入框，方便用户输入用户信息
            getDefaultHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs after 500 ms, later than the 200 ms scroll below; the keyboard
                    // opens on the detailed address field with the cursor at its end.
                    Tools.showIMM(TakeoutOrdersActivity.this, mAddressEditDetailedAddressEt);
                    mAddressEditDetailedAddressEt.requestFocus();
                    mAddressEditDetailedAddressEt.setSelection(mAddressEditDetailedAddressEt.getText().toString().length());
                }
            }, 500); // 延迟
        }

        // 将手机号输入栏滚动到顶部
        getDefaultHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same scroll target as the phone search reply: the phone module's top plus its
                // parent's top, minus the offset.
                int top = mPhoneInputModuleContainer.getTop();
                int top2 = ((View) mPhoneInputModuleContainer.getParent()).getTop();
                int y = top + top2 - (int) getResources().getDimensionPixelSize(R.dimen.orders_takeout_scroll_complete_as_top_offset);
                mScrollView.scrollTo(0, y);
            }
        }, 200);
    }

    /**
     * 查询所有菜品信息
     */
    private void queryAllDish() {
        // Sends the supplier id with dish_type "1". The reply fills mDishAllList or closes the
        // screen, and an order error above 40000 calls this again.
        TakeoutAllDishInfoProtocol allDishProtocol = new TakeoutAllDishInfoProtocol(this, getDefaultHandler());
        Map<String, String> param = new HashMap<String, String>();
        param.put("supplier_id", mDataPref.getSupplierId());
        param.put("dish_type", "1");
        allDishProtocol.setInput(param);
        allDishProtocol.request();

        showProgressDialog(R.string.loading);
    }

    /**
     * 查询餐厅支持的配送时间
     */
    private void querySendTimes() {
        // No progress dialog is shown here; the reply only fills mRestaurantSendTimeList.
        ConsigneeSendTimeProtocoll protocoll = new ConsigneeSendTimeProtocoll(this, getDefaultHandler());
        Map<String, String> param = new HashMap<String, String>();
        param.put("supplier_id", mDataPref.getSupplierId());
        protocoll.setInput(param);
        protocoll.request();
    }

    /**
     * 查询城市和区域数据
     */
    private void queryCityDistrict() {
        ConsigneeCityDistrictProtocol protocol = new ConsigneeCityDistrictProtocol(this, getDefaultHandler());
        Map<String, String> param = new HashMap<String, String>();
        param.put("supplier_id", mDataPref.getSupplierId());
        protocol.setInput(param);
        protocol.request();
    }

    /**
     * 使用当前输入框的手机信息搜索联系人信息
     */
    private void startSearchAddressInfoByPhone() {
        // The phone is trimmed before it is sent; the search button is visible for any non-empty
        // text, including spaces only.
        String phone = mPhoneInputEt.getText().toString().trim();
        ConsigneeUserListProtocol protocol = new ConsigneeUserListProtocol(this, getDefaultHandler());
        Map<String, String> param = new HashMap<String, String>();
        param.put("supplier_id", mDataPref.getSupplierId());
        param.put("mobile", phone);
        protocol.setInput(param);
        protocol.request();

        showProgressDialog(R.string.loading);
    }

    /**
     * 根据收货地址ID查询收货人详细信息
     */
    private void queryConsigneeDetailsInfo(String address_id) {
        // The id comes from the row the user picked in the recipient list.
        ConsigneeInfoProtocol protocol = new ConsigneeInfoProtocol(this, getDefaultHandler());
        Map<String, String> param = new HashMap<String, String>();
        param.put("address_id", address_id);
        protocol.setInput(param);
        protocol.request();

        showProgressDialog(R.string.loading);
    }

    /**
     * 开始请求下单
     */
    private void startComfirmShopcarOrder() {
        // The confirm request carries only the supplier, order_type 1, send_type and the cart
        // string; recipient, time and payment go only with the submit request.
        ShopcarConfirmOrderProtocol protocol = new ShopcarConfirmOrderProtocol(this, getDefaultHandler());
        Map<String, String> param = new HashMap<String, String>();
        param.put("supplier_id", mDataPref.getSupplierId());
        param.put("order_type", String.valueOf(1));
        param.put("send_type", String.valueOf(mIsOutsideDeliveryWay ? 2 : 1)); // 送货方式 1自提，2外送
        param.put("dish_list", mShopcarAdapter.getShopcarDishListString());
        protocol.setInput(param);
        protocol.request();

        showProgressDialog(R.string.loading);
    }

    /**
     * 开始请求下单提交
     */
    private void startSubmitOrder() {
        // send_time is rebuilt here, so an immediate order gets the current time plus one minute
        // at submission, not at validation.
        ShopcarSubmitOrderProtocol protocol = new ShopcarSubmitOrderProtocol(this, getDefaultHandler());
        Map<String, String> param = new HashMap<String, String>();
        param.put("supplier_id", mDataPref.getSupplierId());
        param.put("type", String.valueOf(1));
        param.put("send_time", getSendTime());
        param.put("dish_list", mShopcarAdapter.getShopcarDishListString());
        param.put("user_address", getUserAddressJsonString());

        if (mIsOutsideDeliveryWay) {
            param.put("send_type", "2"); // 送货方式 1自提，2外送
            param.put("city", mAddressEditCityTv.getText().toString().trim());
            // City and district are sent only for outside delivery, and the district only when an
            // id has been set.
            if (mDistrictId != 0) {
                param.put("district_id", String.valueOf(mDistrictId));
                param.put("district_name", mDistrictText);
            }
        } else {
            param.put("send_type", "1");
        }
        param.put("gender", mIsRecipientGenderMen ? "0" : "1");
        param.put("payment_type", mIsCashPayWay ? "1" : "2");
        // String.valueOf turns the flag into "true" or "false".
        param.put("is_invoice", String.valueOf(mIsNeedInvoice));
        param.put("invoice_name", mIsNeedInvoice ? mOutsideInvoiceEt.getText().toString() : "");
        param.put("remarks", mRecipientRemark == null ? "" : mRecipientRemark);
        // deliver_type is "1" only for an outside delivery with the service open and the switch
        // on; every other case sends "0".
        if (mIsOutsideDeliveryWay) {
            if (mDataPref.isOpenEDaiSong()) {
                param.put("deliver_type", mIsEdaisongSelected ? "1" : "0"); // 1表示是，0表示否
            } else {
                param.put("deliver_type", "0");
            }
        } else {
            param.put("deliver_type", "0");
        }
        protocol.setInput(param);
        protocol.request();

        showProgressDialog(R.string.loading);
    }

    /**
     * 获得送货时间，需要根据收货方式重新分别从不同的控件获取数据并拼合字符串
     */
    private String getSendTime() {
        // For an immediate choice, returns today's date and the time one minute ahead: at 18:59:30
        // the time part is 19:00, and at 23:59:30 it becomes 00:00 while the date part stays
        // today.
        if (mIsOutsideDeliveryWay) {
            if ("立即配送".equals(mOutsideDeliverTypeTv.getText().toString().trim())) {
                return new StringBuilder().append(mSimpleDateFormat.format(new Date())).append(" ").append(mSimpleTimeFormat.format(new Date().getTime() + 60000)).toString();
            }
        } else {
            if ("立即取餐".equals(mArayacakDeliverTypeTv.getText().toString().trim())) {
                return new StringBuilder().append(mSimpleDateFormat.format(new Date())).append(" ").append(mSimpleTimeFormat.format(new Date().getTime() + 60000)).toString();
            }
        }
        // For a picked time, returns the date, a space, the time and ":00". With no time part, the
        // current HH:mm is used without seconds, and with no date part the immediate form is used.
        if (!TextUtils.isEmpty(mSendTimeTitleText)) {
            if (!TextUtils.isEmpty(mSendTimeText)) {
                return new StringBuilder().append(mSendTimeTitleText).append(" ").append(mSendTimeText).append(":00").toString();
            } else {
                return new StringBuilder().append(mSendTimeTitleText).append(" ").append(mSimpleTimeFormat.format(new Date().getTime())).toString();
            }
        } else {
            return new StringBuilder().append(mSimpleDateFormat.format(new Date())).append(" ").append(mSimpleTimeFormat.format(new Date().getTime() + 60000)).toString();
        }
    }

    /**
     * Builds the recipient JSON with name, mobile and address, where the address is empty for
     * pickup. A JSONException from put is printed, and the object built so far is still returned.
     */
    private String getUserAddressJsonString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", mRecipientName);
            jo.put("mobile", mRecipientPhone);
            if (mIsOutsideDeliveryWay) {
                jo.put("address", mDeliverAddress);
            } else {
                jo.put("address", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 判断是否已点菜品
     */
    private boolean isHasShopcarDish() {
        // Counts cart rows, not the total amount.
        return mShopcarAdapter.getCount() != 0;
    }

    /**
     * 当拥有外送地址的情况下必须同时拥有详细地址
     */
    private boolean isHasDeliverInfo() {
        // Outside delivery needs a non-empty detailed address; pickup needs only a name and a
        // phone.
        mDeliverAddress = mAddressEditDetailedAddressEt.getText().toString();
        boolean isOutSideAndhasAddress = !mIsOutsideDeliveryWay || !TextUtils.isEmpty(mDeliverAddress);
        boolean hasContactName = !TextUtils.isEmpty(mRecipientName);
        boolean hasPhone = !TextUtils.isEmpty(mRecipientPhone);
        return isOutSideAndhasAddress && hasContactName && hasPhone;
    }

    /**
     * 添加一个菜品到购物车
     */
    public void addDishToShopcar(DishInfo dish) {
        // Public entry point not called inside this class. It hides the keyboard, adds the dish
        // and refreshes the count and sum. Clearing the search text fires the dish watcher, and
        // hideFilterDishList then empties the suggestions.
        if (Tools.getIMMStatus(this)) {
            if (getCurrentFocus() != null) {
                Tools.hideIMM(this, getCurrentFocus());
            }
        }
        mShopcarAdapter.addDish(dish);

        mDishInputCompleteBtn.setVisibility(View.GONE);
        mDishSearchSuggestLv.setVisibility(View.GONE);
        mDishShopcarLv.setVisibility(View.VISIBLE); // 显示购物车

        if (mShopcarAdapter.getAmount() > 0) {
            mShopcarAmountTv.setVisibility(View.VISIBLE);
        } else {
            mShopcarAmountTv.setVisibility(View.INVISIBLE);
        }

        mDishInputEt.setText("");
        mShopcarAmountTv.setText(String.valueOf(mShopcarAdapter.getAmount()));
        mShopcarSumPriceTv.setText("￥" + StringUtils.formatPrice(mShopcarAdapter.getSumPrice()));
        setSubmitStatus();
        hideFilterDishList();

    }

    /**
     * 更新购物车中菜品的数量
     */
    public void multDishToShopcar(DishInfo dish) {
        // After changing a dish's quantity, the cart list is hidden once the amount reaches 0.
        mShopcarAdapter.multDish(dish);

        mDishSearchSuggestLv.setVisibility(View.GONE);

        if (mShopcarAdapter.getAmount() > 0) {
            mShopcarAmountTv.setVisibility(View.VISIBLE);
            mDishShopcarLv.setVisibility(View.VISIBLE);
        } else {
            mShopcarAmountTv.setVisibility(View.INVISIBLE);
            mDishShopcarLv.setVisibility(View.GONE); // 总数等于0时没有必要显示视图
        }
        mShopcarAmountTv.setText(String.valueOf(mShopcarAdapter.getAmount()));
        mShopcarSumPriceTv.setText("￥" + StringUtils.formatPrice(mShopcarAdapter.getSumPrice()));
        setSubmitStatus();
    }

    /**
     * 选择某个收货人的信息
     */
    public void selectConsigneeItem(ConsigneeUserInfo consigneeInfo) {
        // Only the id is used here; the details come back in the success reply and fill the form.
        if (Tools.getIMMStatus(this)) {
            if (getCurrentFocus() != null) {
                Tools.hideIMM(this, getCurrentFocus());
            }
        }
        queryConsigneeDetailsInfo(consigneeInfo.getId());
    }

    /**
     * 添加所有输入框的文本变化时的监听事件
     */
    private void addTextChangeListener() {
        // Each non-empty change starts a new filter. Empty text hides the suggestions and the
        // clear icon but leaves the complete button as it is.
        mDishInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mDishInputClearIv.setVisibility(View.VISIBLE);
                    mDishInputCompleteBtn.setVisibility(View.VISIBLE);
                    startFilterDish(s.toString());
                } else {
                    mDishSearchSuggestLv.setVisibility(View.INVISIBLE);
                    mDishInputClearIv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only switches the search button and clear icon; the search itself starts from the
        // button.
        mPhoneInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mAddressSearchBtn.setVisibility(View.VISIBLE);
                    mPhoneInputClearIv.setVisibility(View.VISIBLE);
                } else {
                    mAddressSearchBtn.setVisibility(View.GONE);
                    mPhoneInputClearIv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each edit refreshes the submit look, which also copies the text into mDeliverAddress.
        mAddressEditDetailedAddressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mAddressEditDetailedAddressClearIv.setVisibility(View.VISIBLE);
                } else {
                    mAddressEditDetailedAddressClearIv.setVisibility(View.INVISIBLE);
                }
                setSubmitStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each pair of fields shares one watcher, which writes the trimmed text into both fields
        // of the pair.
        mOutsidePhoneEt.addTextChangedListener(mContactPhoneChangeListener);
        mArayacakPhoneEt.addTextChangedListener(mContactPhoneChangeListener);
        mOutsideContactNameEt.addTextChangedListener(mContactNameChangeListener);
        mArayacakContactNameEt.addTextChangedListener(mContactNameChangeListener);
        mOutsideRemarkEt.addTextChangedListener(mRemarkChangeListener);
        mArayacakRemarkEt.addTextChangedListener(mRemarkChangeListener);
    }

    /**
     * 同步两种送货方式下的联系人姓名，并更新下单按钮状态
     */
    private TextWatcher mContactNameChangeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The equals guard stops a loop: setText on the twin field calls this watcher again
            // with the same trimmed text, and it skips. Typing "Li" stores Li, writes it to both
            // fields and puts both cursors at the end. A trailing space typed in one field trims
            // to the stored value, so it is not copied to the other field.
            if (!s.toString().trim().equals(mRecipientName)) {
                mRecipientName = s.toString().trim();
                mArayacakContactNameEt.setText(mRecipientName);
                mOutsideContactNameEt.setText(mRecipientName);
                
                mArayacakContactNameEt.setSelection(mRecipientName.length());
                mOutsideContactNameEt.setSelection(mRecipientName.length());
            }
            setSubmitStatus();
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher mContactPhoneChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same loop guard as the name watcher; the stored phone is the trimmed text, and the
            // format check at submit uses it.
            if (!s.toString().trim().equals(mRecipientPhone)) { // 同步其他输入框
                mRecipientPhone = s.toString().trim();
                mArayacakPhoneEt.setText(mRecipientPhone);
                mOutsidePhoneEt.setText(mRecipientPhone);
                
                mArayacakPhoneEt.setSelection(mRecipientPhone.length());
                mOutsidePhoneEt.setSelection(mRecipientPhone.length());
            }
            // Both clear icons follow the stored phone, so they show in both tabs at once.
            if (!TextUtils.isEmpty(mRecipientPhone)) {
                mArayacakPhoneClearIv.setVisibility(View.VISIBLE);
                mOutsidePhoneClearIv.setVisibility(View.VISIBLE);
            } else {
                mArayacakPhoneClearIv.setVisibility(View.INVISIBLE);
                mOutsidePhoneClearIv.setVisibility(View.INVISIBLE);
            }
            setSubmitStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher mRemarkChangeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors the remark like the other watchers but does not call setSubmitStatus,
            // because the remark does not affect the button.
            if (!s.toString().trim().equals(mRecipientRemark)) {
                mRecipientRemark = s.toString().trim();
                mOutsideRemarkEt.setText(mRecipientRemark);
                mArayacakRemarkEt.setText(mRecipientRemark);
                
                mOutsideRemarkEt.setSelection(mRecipientRemark.length());
                mArayacakRemarkEt.setSelection(mOutsideRemarkEt.getText().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 添加触摸、点击和焦点变化监听
     */
    private void addFouceChangeListener() {
        // Any touch on the scroll view closes the keyboard; returning false lets the scroll go on.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Tools.getIMMStatus(TakeoutOrdersActivity.this)) {
                    if (getCurrentFocus() != null) {
                        Tools.hideIMM(TakeoutOrdersActivity.this, getCurrentFocus());
                    }
                }
                return false;
            }
        });

        mDishSearchSuggestLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Tools.getIMMStatus(TakeoutOrdersActivity.this)) {
                    if (getCurrentFocus() != null) {
                        Tools.hideIMM(TakeoutOrdersActivity.this, getCurrentFocus());
                    }
                }
                return false;
            }
        });

        // A tap and a focus change on the phone input both scroll the phone module to near the
        // top, using the same offset calculation as the search reply.
        mPhoneInputEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将手机号输入栏滚动到顶部
                int top = mPhoneInputModuleContainer.getTop();
                int top2 = ((View) mPhoneInputModuleContainer.getParent()).getTop();
                int y = top + top2 - (int) getResources().getDimensionPixelSize(R.dimen.orders_takeout_scroll_complete_as_top_offset);
                mScrollView.scrollTo(0, y);
            }
        });
        mPhoneInputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 将手机号输入栏滚动到顶部
                int top = mPhoneInputModuleContainer.getTop();
                int top2 = ((View) mPhoneInputModuleContainer.getParent()).getTop();
                int y = top + top2 - (int) getResources().getDimensionPixelSize(R.dimen.orders_takeout_scroll_complete_as_top_offset);
                mScrollView.scrollTo(0, y);
            }
        });
    }

    /**
     * 提示用户需要开通e代送
     */
    private void showUndredgeEdaisongDialog() {
        // The dialog's positive button opens BusinessManagerActivity; this screen stays open
        // underneath.
        DialogUtil.showUndredgeEdaisongDialog(this, getString(R.string.edaisong_dialog_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 打开商户管理界面
                Intent intent = new Intent(TakeoutOrdersActivity.this, BusinessManagerActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Filters off the UI thread into the shared suggestion list; onPostExecute then shows the
     * result. A cancelled task leaves the loop early, and AsyncTask does not call onPostExecute
     * for it.
     */
    private class SearchDishTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // The list is created once and reused by later tasks.
            if (mDishSearchSuggestList == null) {
                mDishSearchSuggestList = new ArrayList<DishInfo>();
            }
            // With no dish list loaded yet, the list is left as it was.
            if (mDishAllList != null) {
                mDishSearchSuggestList.clear();
                for (DishInfo dish : mDishAllList) {
                    if (!isCancelled()) {
                        // A dish matches on its name containing the text, or on its first-spell
                        // string containing the text in upper or lower case: "gb" matches a first
                        // spell containing "GB" or "gb".
                        if (dish.getDishName().contains(params[0]) || dish.getFirstSpell().contains(params[0].toUpperCase()) || dish.getFirstSpell().contains(params[0].toLowerCase())) {
                            mDishSearchSuggestList.add(dish);
                        }
                    } else {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so resizing and showing the list is done there.
            showFilterDishList();
        }
    }

    /**
     * Wheel picker over district names. The current id and text are saved, then replaced at once
     * by the first entry, so they hold the first district while the dialog is open. Confirm maps
     * the wheel's name back to an id, and the first equal name wins.
     */
    private void popDistrictSelectDialog(TortavanBaseActivity context, String title, final TextView text, final List<ConsigneeDistrictInfo> districtInfos) {
        if (districtInfos == null || districtInfos.size() == 0) {
            return;
        }
        // Only the cancel button restores these; closing the dialog another way leaves the first
        // district selected.
        final int prevDistrictId = mDistrictId;
        final String prevDistrictText = mDistrictText;
        mDistrictText = "";
        TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
        final String[] districts = new String[districtInfos.size()];
        for (int i = 0; i < districtInfos.size(); i++) {
            districts[i] = districtInfos.get(i).getName();
        }

        View dialogView = View.inflate(context, R.layout.wheel_city_layout_dialog, null);
        final WheelView dayWV = (WheelView) dialogView.findViewById(R.id.wv_city_setting);
        dayWV.setAdapter(new ArrayWheelAdapter<String>(districts));
        dayWV.setCurrentItem(0);
        mDistrictId = districtInfos.get(0).getId();
        mDistrictText = dayWV.getAdapter().getItem(0);
        builder.setContentView(dialogView);
        builder.setTitle(title);
        builder.setBackgroundColor(context.getResources().getColor(R.color.white));
        builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
        builder.setPositiveButtonText(R.string.btn_comfirm);
        builder.setNegativeButtonText(R.string.btn_cancel);
        builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
        builder.setNegativeButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_black_to_grey_style));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is looked up by name because the wheel holds only strings; if no name
                // matches, mDistrictId keeps the first entry's id set above.
                mDistrictText = (String) dayWV.getAdapter().getItem(dayWV.getCurrentItem());
                for (ConsigneeDistrictInfo districtInfo : districtInfos) {
                    if (!TextUtils.isEmpty(mDistrictText) && mDistrictText.equals(districtInfo.getName())) {
                        mDistrictId = districtInfo.getId();
                        break;
                    }
                }
                text.setText(mDistrictText);
            }
        });
        builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts back the id and text from before the dialog opened.
                mDistrictId = prevDistrictId;
                mDistrictText = prevDistrictText;
            }
        });
        builder.create().show();
    }

    /**
     * 弹出用户选择的支持配送时间对话框
     * 
     */
    private void popOutsideTimeSelectDialog(TortavanBaseActivity context, String title, final TextView text, final List<ConsigneeSendTimeInfo> senderTimeInfos) {
        if (senderTimeInfos == null || senderTimeInfos.size() == 0) {
            return;
        }
        // Saves the earlier date and time for cancel, then sets today and the current time, so
        // closing the dialog without a button leaves those values set.
        final String prevSendTimeTitleText = mSendTimeTitleText;
        final String prevSendTimeText = mSendTimeText;
        mSendTimeTitleText = mSimpleDateFormat.format(new Date());
        mSendTimeText = mSimpleTimeFormat.format(new Date());

        TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
        // 添加日期数据
        final String[] days = new String[senderTimeInfos.size()];
        for (int i = 0; i < senderTimeInfos.size(); i++) {
            days[i] = senderTimeInfos.get(i).getTime_title();
        }

        View dialogView = View.inflate(context, R.layout.wheel_consignee_send_time_layout_dialog, null);
        final WheelView dayWV = (WheelView) dialogView.findViewById(R.id.view_day_item_wv);
        final WheelView timeWV = (WheelView) dialogView.findViewById(R.id.view_time_item_wv);
        timeWV.setVisibility(View.GONE);
        // 切换日期时同步切换时间项
        dayWV.setAdapter(new ArrayWheelAdapter<String>(days));

        OnWheelScrollListener dayScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // 设置时间数据
                int todayIndex = dayWV.getCurrentItem();
                // When the day wheel stops, the time wheel is rebuilt for the chosen entry and its
                // first time becomes mSendTimeText.
                timeWV.setAdapter(null);
                List<ConsigneeSendTimeInfo.TimeItem> timeList = senderTimeInfos.get(todayIndex).getTime_list();
                if (timeList != null) {
                    // 移除没有数据的item
                    try {
                        // Entries with an empty time are removed in place from the entry's own
                        // list. The picker list is a shallow copy, so the source info's list loses
                        // them too, and later openings see the trimmed list.
                        List<ConsigneeSendTimeInfo.TimeItem> deleteList = new ArrayList<ConsigneeSendTimeInfo.TimeItem>();
                        for (ConsigneeSendTimeInfo.TimeItem item : timeList) {
                            if (TextUtils.isEmpty(item.getTime())) {
                                deleteList.add(item);
                            }
                        }
                        timeList.removeAll(deleteList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String[] times = new String[timeList.size()];
                    for (int i = 0; i < senderTimeInfos.get(todayIndex).getTime_list().size(); i++) {
                        times[i] = timeList.get(i).getTime();
                    }
                    timeWV.setAdapter(new ArrayWheelAdapter<String>(times));
                    // With no times left, mSendTimeText keeps its earlier value, e.g. the time the
                    // dialog opened.
                    if (times.length > 0) {
                        timeWV.setCurrentItem(0);
                        mSendTimeText = timeWV.getAdapter().getItem(0);
                    }
                }
                // The time wheel shows only for an index above 0 that still has times; index 0 is
                // the immediate entry the callers insert.
                if (dayWV.getCurrentItem() == 0 || timeList == null || timeList.size() == 0) {
                    timeWV.setVisibility(View.GONE);
                } else {
                    timeWV.setVisibility(View.VISIBLE);
                }
            }
        };
        dayWV.addScrollingListener(dayScrollListener);
        // 默认选择项是“今日”
        mSendTimeTitleText = mSimpleDateFormat.format(new Date());
        // 设置按钮监听器
        builder.setContentView(dialogView);
        builder.setTitle(title);
        builder.setBackgroundColor(context.getResources().getColor(R.color.white));
        builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
        builder.setPositiveButtonText(R.string.btn_comfirm);
        builder.setNegativeButtonText(R.string.btn_cancel);
        builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
        builder.setNegativeButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_black_to_grey_style));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 获得选中的日期和时间，拼合显示，如果时间是空，则只显示日期
                if (timeWV.getAdapter() != null) {
                    // The time is read only if the time wheel was ever filled; otherwise the value
                    // set when the dialog opened stays.
                    mSendTimeText = (String) timeWV.getAdapter().getItem(timeWV.getCurrentItem());
                }
                // Index 0 gives today and the immediate label. Indexes 1 to 3 give today, tomorrow
                // and the day after by adding 86400000 ms per day, and the label shows the title
                // plus the time. Higher indexes match no case, so the label stays unchanged and
                // the date part stays today.
                switch (dayWV.getCurrentItem()) {
                    case 0:
                        mSendTimeTitleText = mSimpleDateFormat.format(new Date());
                        text.setText((String) dayWV.getAdapter().getItem(dayWV.getCurrentItem()));
                        break;
                    case 1:
                        mSendTimeTitleText = mSimpleDateFormat.format(new Date());
                        if (!TextUtils.isEmpty(mSendTimeText)) {
                            text.setText(new StringBuilder().append(dayWV.getAdapter().getItem(dayWV.getCurrentItem())).append(" ").append(mSendTimeText).toString());
                        } else {
                            text.setText((String) dayWV.getAdapter().getItem(dayWV.getCurrentItem()));
                        }
                        break;
                    case 2:
                        // Index 2 is one day ahead, e.g. now plus 86400000 ms formatted as
                        // yyyy-MM-dd; index 3 below adds 172800000 ms, which is two days.
                        mSendTimeTitleText = mSimpleDateFormat.format(System.currentTimeMillis() + 86400000L);
                        if (!TextUtils.isEmpty(mSendTimeText)) {
                            text.setText(new StringBuilder().append(dayWV.getAdapter().getItem(dayWV.getCurrentItem())).append(" ").append(mSendTimeText).toString());
                        } else {
                            text.setText((String) dayWV.getAdapter().getItem(dayWV.getCurrentItem()));
                        }
                        break;
                    case 3:
                        mSendTimeTitleText = mSimpleDateFormat.format(System.currentTimeMillis() + 172800000L);
                        if (!TextUtils.isEmpty(mSendTimeText)) {
                            text.setText(new StringBuilder().append(dayWV.getAdapter().getItem(dayWV.getCurrentItem())).append(" ").append(mSendTimeText).toString());
                        } else {
                            text.setText((String) dayWV.getAdapter().getItem(dayWV.getCurrentItem()));
                        }
                        break;
                }
            }
        });
        builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts back the date and time from before the dialog opened; the label was not
                // changed, so it still matches them.
                mSendTimeTitleText = prevSendTimeTitleText;
                mSendTimeText = prevSendTimeText;
            }
        });
        builder.create().show();
    }
}
