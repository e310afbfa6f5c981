/*
 * Runs a dine-in ordering screen where staff search a dish list, build a cart and submit an order
 * with a table number, mobile number and remark. On create it loads every dish for the supplier,
 * and a background task filters that list on each keystroke to fill a suggestion list shown over
 * the form. Picking dishes updates the cart adapter, the count and total labels and the look of
 * the submit button. Submitting first validates the form and sends a confirm request, then shows
 * the returned price in a dialog whose positive button sends the real submit request. Every
 * network reply comes back through onHandleMessage, which closes the progress dialog and branches
 * on the message code.
 */
package com.tortavan.etaoke.activity.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.orders.adapter.TakeoutDishSearchSuggestAdapter;
import com.tortavan.etaoke.activity.orders.adapter.TakeoutShopcarAdapter;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.model.OrderConfirmPriceInfo;
import com.tortavan.etaoke.net.protocol.InsideAllDishInfoProtocol;
import com.tortavan.etaoke.net.protocol.ShopcarConfirmOrderProtocol;
import com.tortavan.etaoke.net.protocol.ShopcarSubmitOrderProtocol;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.TzxUtil;
import com.tortavan.etaoke.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/****
 * 堂食下单
 */
@Deprecated
public class InsideOrdersActivity extends TitleBarActivity implements OnClickListener {

    /**
     * Root of the inflated layout; every view lookup in the init methods goes through it, so it
     * must be set before they run.
     */
    private View contentView;

    /**
     * 菜品搜索栏滚动区
     */
    private ScrollView mScrollView;
    /**
     * 菜品搜索输入框
     */
    private EditText mDishInputEt;
    /**
     * 菜品搜索栏清除图标
     */
    private ImageView mDishInputClearIv;

    /**
     * 用于输入搜索菜品界面的完成按钮
     */
    private Button mDishInputCompleteBtn;

    /**
     * 模拟半透明视图
     */
    private View mDishSearchShadeView;

    /**
     * 输入文字可模糊匹配的菜品列表
     */
    private ListView mDishSearchSuggestLv;

    /**
     * 外卖店铺购物车中菜品列表
     */
    private ListView mDishShopcarLv;

    /**
     * 提交订单按钮
     */
    private Button mShopcarSubmitBtn;

    /**
     * 所有菜品
     */
    private ArrayList<DishInfo> mDishAllList;

    /**
     * 关键字搜索出可显示的菜品列表
     */
    private ArrayList<DishInfo> mDishSearchSuggestList;

    /**
     * 模糊提示菜品Adapter
     */
    private TakeoutDishSearchSuggestAdapter mDishSuggestAdapter;

    /**
     * 购物车数据适配器
     */
    private TakeoutShopcarAdapter mShopcarAdapter;
    /**
     * Cart item count label, shown only while the cart amount is above zero.
     */
    private TextView mShopcarAmountTv;
    private TextView mShopcarSumPriceTv;
    /**
     * Dish search module; its top plus measured height plus a divider dimension gives the
     * suggestion list's top margin.
     */
    private LinearLayout mDishInputModuleContainer;

    /**
     * 手机号输入框
     */
    private EditText mMobileEt;
    /**
     * 桌号输入框
     */
    private EditText mDeskNumEt;
    /**
     * 备注信息框
     */
    private EditText mRemarkEt;
    /**
     * 底部条
     */
    private View mBottomBar;

    /**
     * Clear icons for the three customer fields; their text watchers show each icon only while its
     * field has text.
     */
    private ImageView mRemarkClearBtn;
    private ImageView mMobileClearBtn;
    private ImageView mDeskNumClearBtn;

    /**
     * 搜索菜品的任务对象
     */
    private SearchDishTask mDishSearchSuggestTask;

    @Override
    public View createContentView() {
        // The order matters: the init methods fill the view fields, listeners and watchers are
        // attached to those views, and initAdapter runs last because it needs both list views.
        contentView = inflate(R.layout.activity_orders_inside);
        mScrollView = (ScrollView) contentView.findViewById(R.id.inside_scroll_view);
        initDishModuleView();
        initCustomerModuleView();
        initBottomModuleView();
        initPopWindow();
        setOnClickListener();
        addTextChangeListener();
        initAdapter();
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.title_orders_inside);
        setRootViewBackgroundColor(getResColor(R.color.content_bg_color));
        // 获取所有菜品名称ID列表，用于实现搜索
        queryAllDish();
        mShopcarSumPriceTv.setText("￥" + StringUtils.formatPrice(0.0));
        // The cart is empty here, so this always applies the disabled look.
        setSubmitStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onDefaultTitlebarLeftClick(View leftButton) {
        goback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the same confirm dialog as the title bar button, so leaving the screen
        // always asks first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Every request method shows a progress dialog, so each reply closes it before branching,
        // whatever the code.
        dismissProgressDialog();
        switch (msg.what) {
            case 12357:
                // Stores the full dish list that SearchDishTask filters; until this arrives a
                // search finds nothing.
                mDishAllList = (ArrayList<DishInfo>) msg.obj;
                break;
            case 12358:
                if (msg.obj != null) {
                    showCenterToast((String) msg.obj, Toast.LENGTH_SHORT);
                } else {
                    showCenterToast("读取菜品信息失败", Toast.LENGTH_SHORT);
                }
                // The screen closes after a failed dish load, with the server's text or a default
                // message.
                finish();
                break;
            case 12367:
                OrderConfirmPriceInfo orderConfirmPriceInfo = (OrderConfirmPriceInfo) msg.obj;
                // This is the first step of a two-step submit: the confirm reply only shows the
                // price, and the order is sent when the dialog's button is pressed.
                DialogUtil.showInsideOrderPriceDialog(InsideOrdersActivity.this, orderConfirmPriceInfo,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startSubmitOrder();
                            }
                        });
                break;
            case 12368:
                if (msg.obj != null) {
                    // A code in arg1 above 40000 also reloads the dish list before the server text
                    // is shown; any other code only shows the text.
                    if (msg.arg1 > 40000) {
                        // 重新获取菜品数据
                        queryAllDish();
                        showCenterToast((String) msg.obj, Toast.LENGTH_SHORT);
                    } else {
                        showCenterToast((String) msg.obj, Toast.LENGTH_SHORT);
                    }
                } else {
                    showCenterToast("操作失败，请尝试重新下单", Toast.LENGTH_SHORT);
                }
                break;
            case 12369:
                // When the preference flag is set, the order number in msg.obj is also passed to
                // TzxUtil with the argument 2.
                if (mDataPref.hasTianZx()) {
                    //天财商龙系统对接
                    TzxUtil.getInstance(this).getOrderInfo(msg.obj.toString(), 2);
                }

                showCenterToast("下单成功", Toast.LENGTH_SHORT);

                Intent intent = new Intent();
                // The caller gets RESULT_OK and the order number under the key order_number.
                intent.putExtra("order_number", (String) msg.obj);
                setResult(Activity.RESULT_OK, intent);
                finish();

                break;
            case 12370:
                if (msg.obj != null) {
                    showCenterToast((String) msg.obj, Toast.LENGTH_SHORT);
                } else {
                    showCenterToast("操作失败，请尝试重新下单", Toast.LENGTH_SHORT);
                }
                break;

            default:
                break;
        }

    }

    /**
     * 初始化菜品搜索及菜品列表模块的视图
     */
    private void initDishModuleView() {
        mDishInputModuleContainer = (LinearLayout) contentView
                .findViewById(R.id.view_orders_takeout_dishes_module);
        mDishInputEt = (EditText) contentView.findViewById(R.id.dish_search_input_et);
        mDishInputClearIv = (ImageView) contentView.findViewById(R.id.dish_search_input_clear_iv);
        mDishInputCompleteBtn = (Button) contentView.findViewById(R.id.dish_search_input_complete_btn);
        mDishShopcarLv = (ListView) contentView.findViewById(R.id.orders_takeout_shopcar_dish_lv);
    }

    /**
     * 初始化客户信息模块的视图
     */
    private void initCustomerModuleView() {
        mDeskNumEt = (EditText) contentView.findViewById(R.id.inside_customer_desk_num_input_et);
        mRemarkEt = (EditText) contentView.findViewById(R.id.inside_customer_remarks_input_et);
        mMobileEt = (EditText) contentView.findViewById(R.id.inside_customer_mobile_input_et);

        mDeskNumClearBtn = (ImageView) contentView
                .findViewById(R.id.inside_customer_desk_num_input_clear_iv);
        mRemarkClearBtn = (ImageView) contentView.findViewById(R.id.inside_customer_remarks_input_clear_iv);
        mMobileClearBtn = (ImageView) contentView.findViewById(R.id.inside_customer_mobile_input_clear_iv);
    }

    /**
     * 初始化底部购物车模块的视图
     */
    private void initBottomModuleView() {
        mBottomBar = contentView.findViewById(R.id.view_orders_takeout_bottom_bar);
        mShopcarAmountTv = (TextView) contentView.findViewById(R.id.orders_takeout_bottom_amount);
        mShopcarSumPriceTv = (TextView) contentView.findViewById(R.id.orders_takeout_bottom_sum_price_tv);
        mShopcarSubmitBtn = (Button) contentView.findViewById(R.id.orders_takeout_bottom_submit_btn);
    }

    /**
     * 初始化PopWindow
     */
    private void initPopWindow() {
        mDishSearchSuggestLv = (ListView) contentView
                .findViewById(R.id.view_orders_takeout_dishes_search_suggest_lv);
        // Both the suggestion list and the shade start hidden; showFilterDishList shows them only
        // when matches exist.
        mDishSearchSuggestLv.setVisibility(View.INVISIBLE);
        mDishSearchShadeView = contentView.findViewById(R.id.scroll_supernatant_view);
        mDishSearchShadeView.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Each adapter receives the list view it will fill, then is set on it.
        mShopcarAdapter = new TakeoutShopcarAdapter(this, mDishShopcarLv);
        mDishSuggestAdapter = new TakeoutDishSearchSuggestAdapter(this, mDishSearchSuggestLv);
        mDishShopcarLv.setAdapter(mShopcarAdapter);
        mDishSearchSuggestLv.setAdapter(mDishSuggestAdapter);
    }

    /**
     * 设置点击及触摸监听
     */
    private void setOnClickListener() {
        mDishInputClearIv.setOnClickListener(this);
        mShopcarSubmitBtn.setOnClickListener(this);

        mDeskNumClearBtn.setOnClickListener(this);
        mRemarkClearBtn.setOnClickListener(this);
        mMobileClearBtn.setOnClickListener(this);

        mDishInputCompleteBtn.setOnClickListener(this);

        // Any touch on the scroll area hides the soft keyboard if it is open; returning false lets
        // the scroll view still handle the touch.
        mScrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (Tools.getIMMStatus(InsideOrdersActivity.this)) {
                    if (InsideOrdersActivity.this.getCurrentFocus() != null) {
                        Tools.hideIMM(InsideOrdersActivity.this, InsideOrdersActivity.this.getCurrentFocus());
                    }
                }
                return false;
            }
        });

        // Same keyboard hiding for the suggestion list, so scrolling the matches also closes the
        // keyboard.
        mDishSearchSuggestLv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (Tools.getIMMStatus(InsideOrdersActivity.this)) {
                    if (InsideOrdersActivity.this.getCurrentFocus() != null) {
                        Tools.hideIMM(InsideOrdersActivity.this, InsideOrdersActivity.this.getCurrentFocus());
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clear icons empty their field, which fires that field's watcher and hides the icon
        // again.
        switch (v.getId()) {
            case R.id.inside_customer_desk_num_input_clear_iv:
                mDeskNumEt.setText("");
                break;
            case R.id.inside_customer_mobile_input_clear_iv:
                mMobileEt.setText("");
                break;
            case R.id.inside_customer_remarks_input_clear_iv:
                mRemarkEt.setText("");
                break;
            case R.id.orders_takeout_bottom_submit_btn:
                // Checks run in a fixed order: cart not empty, table number filled, mobile filled,
                // mobile format valid; the first failure shows a toast and no request is sent.
                if (!isHasShopcarDish()) {
                    showCenterToast("尚未点餐", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(mDeskNumEt.getText().toString().trim())) {
                    showCenterToast("未填写台位号", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(mMobileEt.getText().toString().trim())) {
                    showCenterToast("未填写客户手机号", Toast.LENGTH_SHORT);
                    return;
                }
                if (!StringUtils.validatePhone(mMobileEt.getText().toString().trim())) {
                    showCenterToast("请填写正确格式的手机号", Toast.LENGTH_SHORT);
                    return;
                }
                // Only the confirm request goes out here; the submit itself waits for the price
                // dialog.
                startComfirmShopcarOrder();
                break;
            case R.id.dish_search_input_clear_iv:
                mDishInputEt.setText("");
                break;
            case R.id.dish_search_input_complete_btn:
                // Done closes the search: the button, the suggestions and the shade are hidden and
                // the keyboard is dismissed, while the typed text stays.
                mDishInputCompleteBtn.setVisibility(View.GONE);
                mDishSearchSuggestLv.setVisibility(View.GONE);
                mDishSearchShadeView.setVisibility(View.INVISIBLE);
                Tools.hideIMM(InsideOrdersActivity.this, mDishInputEt);
                break;

            default:
                break;
        }

    }

    /**
     * 返回 处理
     */
    private void goback() {
        showWaiveOrdersDialog();
    }

    /**
     * 设置“提交订单”按钮状态
     */
    private void setSubmitStatus() {
        // Changes only colour and background; the button stays clickable, and onClick repeats the
        // checks before sending anything.
        if (isHasDeliverInfo() && isHasShopcarDish()) {
            mShopcarSubmitBtn.setTextColor(getResColor(R.color.text_color_white));
            mShopcarSubmitBtn.setBackgroundResource(R.drawable.btn_orders_submit_selector);
        } else {
            mShopcarSubmitBtn.setTextColor(getResColor(R.color.orders_takeout_hint_text_color));
            mShopcarSubmitBtn.setBackgroundResource(R.drawable.ic_orders_submit_dis);
        }
    }

    /**
     * 开始过滤加载
     */
    private void startFilterDish(String keyword) {
        // A running search is cancelled first; it checks isCancelled on each dish and stops, and
        // AsyncTask then skips its onPostExecute, so only the newest keyword's results are shown.
        if (mDishSearchSuggestTask != null) {
            mDishSearchSuggestTask.cancel(true);
            mDishSearchSuggestTask = null;
        }
        // A fresh task each time, because an AsyncTask instance can be executed only once.
        mDishSearchSuggestTask = new SearchDishTask();
        mDishSearchSuggestTask.execute(keyword);
    }

    /**
     * 显示菜品检索列表弹窗
     */
    private void showFilterDishList() {
        int[] popView = new int[2];
        int[] maxView = new int[2];
        mDishSearchSuggestLv.getLocationOnScreen(popView);
        mBottomBar.getLocationOnScreen(maxView);
        // Space from the list's top on screen down to the bottom bar's top; for example, a list at
        // y 400 and a bar at y 1200 give 800.
        int maxHeight = maxView[1] - popView[1];

        int listViewMarginTop = mDishInputModuleContainer.getTop()
                + mDishInputModuleContainer.getMeasuredHeight()
                + getResources().getDimensionPixelOffset(R.dimen.orders_takeout_dish_suggest_list_divider_height);
        mScrollView.measure(0, 0);
        int scrollHeight = mScrollView.getMeasuredHeight() - listViewMarginTop;

        // Both the list and the shade are hidden when nothing matches.
        if (mDishSearchSuggestList == null || mDishSearchSuggestList.size() == 0) {
            mDishSearchSuggestLv.setVisibility(View.INVISIBLE);
            mDishSearchShadeView.setVisibility(View.INVISIBLE);
        } else {
            mDishSearchSuggestLv.setVisibility(View.VISIBLE);
            mDishSearchShadeView.setVisibility(View.VISIBLE);
        }
        mDishSuggestAdapter.setData(mDishSearchSuggestList);
        // Sets the list's height to the height of its rows, which the next check compares with the
        // free space.
        ViewUtils.setListViewHeightBasedOnChildren(mDishSearchSuggestLv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDishSearchSuggestLv
                .getLayoutParams();
        // The height becomes the larger of row height and free space: with 800 free, rows of 600
        // give 800 and rows of 1000 give 1000.
        if (params.height > maxHeight) {
            maxHeight = params.height;
        }
        params.height = maxHeight;
        // 重新测量后再计算上边距
        params.topMargin = mDishInputModuleContainer.getTop()
                + mDishInputModuleContainer.getMeasuredHeight()
                + getResources().getDimensionPixelOffset(R.dimen.orders_takeout_dish_suggest_list_divider_height);
        mDishSearchSuggestLv.setLayoutParams(params);

        mScrollView.invalidate();
    }

    private void hideFilterDishList() {
        // Empties the adapter and shrinks the list to its now empty content before resetting the
        // top margin.
        mDishSuggestAdapter.clear();
        ViewUtils.setListViewHeightBasedOnChildren(mDishSearchSuggestLv);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDishSearchSuggestLv.getLayoutParams();
        int listViewMarginTop = mDishInputModuleContainer.getTop()
                + mDishInputModuleContainer.getMeasuredHeight()
                + getResources().getDimensionPixelOffset(R.dimen.orders_takeout_dish_suggest_list_divider_height);
        lp.topMargin = listViewMarginTop;
        mDishSearchSuggestLv.setLayoutParams(lp);

        mScrollView.invalidate();
    }

    /**
     * 显示放弃订单Dialog
     */
    private void showWaiveOrdersDialog() {
        // Only the dialog's positive button closes the screen; otherwise the user stays with the
        // cart as is.
        DialogUtil.showTipContentDialog(this, "确认放弃下单吗", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

    }

    /**
     * 获取所有菜品名称ID列表，支持搜索
     */
    private void queryAllDish() {
        // Replies come to the default handler as messages read by onHandleMessage.
        InsideAllDishInfoProtocol protocol = new InsideAllDishInfoProtocol(this, getDefaultHandler());
        Map<String, String> part = new HashMap<String, String>();
        part.put("supplier_id", mDataPref.getSupplierId());
        // The supplier id is read from preferences each time, so the list follows the current
        // supplier.
        part.put("dish_type", "2");
        protocol.setInput(part);
        // The progress dialog is shown after the request starts and is closed by whatever message
        // the reply brings.
        protocol.request();
        showProgressDialog(R.string.loading);
    }

    /**
     * 确定订单
     */
    private void startComfirmShopcarOrder() {
        ShopcarConfirmOrderProtocol protocol = new ShopcarConfirmOrderProtocol(this, getDefaultHandler());
        Map<String, String> part = new HashMap<String, String>();
        part.put("supplier_id", mDataPref.getSupplierId());
        part.put("order_type", String.valueOf(2));
        // The dish list string is built by the cart adapter from its current rows.
        part.put("dish_list", mShopcarAdapter.getShopcarDishListString());
        protocol.setInput(part);
        protocol.request();
        showProgressDialog(R.string.loading);
    }

    /**
     * 开始提交订单
     */
    private void startSubmitOrder() {
        // Sent from the price dialog; it reads the form again at this point, so edits made after
        // the confirm request are included.
        ShopcarSubmitOrderProtocol protocol = new ShopcarSubmitOrderProtocol(this, getDefaultHandler());
        Map<String, String> part = new HashMap<String, String>();
        part.put("supplier_id", mDataPref.getSupplierId());
        part.put("type", String.valueOf(2));
        // The same cart string as the confirm request, rebuilt from the adapter now.
        part.put("dish_list", mShopcarAdapter.getShopcarDishListString());
        // Table number and remark are sent trimmed; the remark may be empty because no check
        // requires it.
        part.put("position", mDeskNumEt.getText().toString().trim());
        part.put("remarks", mRemarkEt.getText().toString().trim());

        // 拼接成json
        part.put("user_address", getUserAddressJsonString());

        // 支付类型 1:现金
        part.put("payment_type", "1");
        protocol.setInput(part);
        protocol.request();
        showProgressDialog(R.string.loading);
    }

    /**
     * Builds a JSON object with a name key holding an empty string and a mobile key holding the
     * trimmed mobile text; an error while putting is printed and the object built so far is still
     * returned.
     */
    private String getUserAddressJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", "");
            obj.put("mobile", mMobileEt.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * 判断当前是否存在已选中菜品
     */
    private boolean isHasShopcarDish() {
        // The cart counts as filled when the adapter has at least one row.
        return mShopcarAdapter.getCount() != 0;
    }

    /**
     * 判断“请填写送货信息”栏是否已填写完整
     */
    private boolean isHasDeliverInfo() {
        // True only when both table number and mobile are non-blank after trimming; a table field
        // holding only spaces counts as empty, and the remark plays no part.
        return !(TextUtils.isEmpty(mDeskNumEt.getText().toString().trim())
                || TextUtils.isEmpty(mMobileEt.getText().toString().trim()));
    }

    /**
     * 添加单个菜品到购物车
     */
    public void addDishToShopcar(DishInfo dishInfo) {
        // Closes the keyboard first if it is open, then adds the dish.
        if (Tools.getIMMStatus(InsideOrdersActivity.this)) {
            if (InsideOrdersActivity.this.getCurrentFocus() != null) {
                Tools.hideIMM(InsideOrdersActivity.this, InsideOrdersActivity.this.getCurrentFocus());
            }
        }
        mShopcarAdapter.addDish(dishInfo);
        mDishInputCompleteBtn.setVisibility(View.GONE);
        mDishSearchSuggestLv.setVisibility(View.GONE);
        mDishSearchShadeView.setVisibility(View.INVISIBLE);

        mDishShopcarLv.setVisibility(View.VISIBLE);
        if (mShopcarAdapter.getAmount() > 0) {
            mShopcarAmountTv.setVisibility(View.VISIBLE);
        } else {
            mShopcarAmountTv.setVisibility(View.INVISIBLE);
        }
        // Clearing the search text fires its watcher's empty branch, which also hides the clear
        // icon.
        mDishInputEt.setText("");
        mShopcarAmountTv.setText(String.valueOf(mShopcarAdapter.getAmount()));
        // Count and total are read back from the adapter after the add, so the labels always show
        // the adapter's totals.
        mShopcarSumPriceTv.setText("￥" + StringUtils.formatPrice(mShopcarAdapter.getSumPrice()));
        setSubmitStatus();
        // Empties the suggestion adapter and shrinks the list so the next search starts from a
        // blank list.
        hideFilterDishList();
    }

    /**
     * 多份菜品添加到购物车
     */
    public void multDishToShopcar(DishInfo dishInfo) {
        // Unlike adding one dish, this can leave the cart empty, so the cart list itself is hidden
        // when the amount reaches zero; the search text and keyboard are left alone.
        mShopcarAdapter.multDish(dishInfo);
        mDishSearchSuggestLv.setVisibility(View.GONE);
        mDishSearchShadeView.setVisibility(View.INVISIBLE);
        if (mShopcarAdapter.getAmount() > 0) {
            mShopcarAmountTv.setVisibility(View.VISIBLE);
            mDishShopcarLv.setVisibility(View.VISIBLE);
        } else {
            mShopcarAmountTv.setVisibility(View.INVISIBLE);
            mDishShopcarLv.setVisibility(View.GONE);
        }
        mShopcarAmountTv.setText(String.valueOf(mShopcarAdapter.getAmount()));
        mShopcarSumPriceTv.setText("￥" + StringUtils.formatPrice(mShopcarAdapter.getSumPrice()));
        // Refreshes the submit button, since the cart may have gone from empty to filled or back.
        setSubmitStatus();
    }

    /**
     * 添加文本改变监听事件
     */
    private void addTextChangeListener() {
        mDishInputEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change starts a new filter task, cancelling the one before it.
                if (!TextUtils.isEmpty(s.toString())) {
                    mDishInputClearIv.setVisibility(View.VISIBLE);
                    mDishInputCompleteBtn.setVisibility(View.VISIBLE);
                    startFilterDish(s.toString());
                } else {
                    // On empty text the suggestions, shade and clear icon are hidden; the done
                    // button stays as it was.
                    mDishSearchSuggestLv.setVisibility(View.INVISIBLE);
                    mDishInputClearIv.setVisibility(View.INVISIBLE);
                    mDishSearchShadeView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mDeskNumEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mDeskNumClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mDeskNumClearBtn.setVisibility(View.INVISIBLE);
                }
                // Table number is required, so each change refreshes the submit button look.
                setSubmitStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRemarkEt.addTextChangedListener(new TextWatcher() {

            // The remark is optional, so its watcher only toggles the clear icon and leaves the
            // button alone.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mRemarkClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mRemarkClearBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mMobileEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the table field, the mobile check trims, so text of only spaces hides the
                // clear icon.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mMobileClearBtn.setVisibility(View.INVISIBLE);
                } else {
                    mMobileClearBtn.setVisibility(View.VISIBLE);
                }
                // Mobile is required, so each change refreshes the submit button look.
                setSubmitStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Filters the full dish list off the main thread by the typed keyword and shows the matches on
     * the main thread when done.
     */
    private class SearchDishTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // One shared list is reused and cleared on each run, so the adapter is handed the same
            // list object every time.
            if (mDishSearchSuggestList == null)
                mDishSearchSuggestList = new ArrayList<DishInfo>();
            mDishSearchSuggestList.clear();
            if (mDishAllList != null) {
                for (DishInfo dishInfo : mDishAllList) {
                    if (isCancelled()) {
                        return null;
                    }
                    // A null entry ends the scan early; onPostExecute still runs, so the matches
                    // found before it are shown.
                    if (dishInfo == null) {
                        return null;
                    }
                    // A dish matches when its name contains the keyword as typed, or its
                    // first-spell text contains the keyword in upper or lower case; for example,
                    // keyword "gb" matches first spell "GBJD" through its upper case form.
                    if (dishInfo.getDishName().contains(params[0])
                            || dishInfo.getFirstSpell().contains(params[0].toUpperCase())
                            || dishInfo.getFirstSpell().contains(params[0].toLowerCase())) {
                        mDishSearchSuggestList.add(dishInfo);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the main thread only for a task that was not cancelled, then sizes and shows
            // the list.
            showFilterDishList();
        }

    }

}
