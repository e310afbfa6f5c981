/*
 * Shows per-employee order counts for today, yesterday or a date range picked in a calendar
 * screen, loaded from the server 20 rows per page into a pull-to-refresh list. A dropdown popup,
 * or the calendar's result, picks the query type. doRequest stores that query and sends it through
 * EmployeeAchievementProtocol, and the reply comes back as a message to onHandleMessage. The
 * shared fields mIsRefreshing and mCurrentPageIndex decide whether a reply replaces the rows or is
 * appended to them, and whether the empty or error view appears. Pull-down and retry reset to page
 * 1, load-more moves to the next page, and a failed load-more steps back one page.
 */
package com.tortavan.etaoke.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.calendar.CalendarActivity;
import com.tortavan.etaoke.activity.restaurant.StaffEditActivity;
import com.tortavan.etaoke.adapter.ETKSimpleAdapter;
import com.tortavan.etaoke.model.EmployeeAchievement;
import com.tortavan.etaoke.net.protocol.EmployeeAchievementProtocol;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.date.DateVO;
import com.tortavan.etaoke.widget.DropdownMenuWindow;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*
 * 员工业绩统计
 */
public class EmployeeStatisticActivity extends TitleBarActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener, DropdownMenuWindow.OnMenuItemSelectedListener<String>,
        EtaokeXListView.IXListViewListener {
    // ---------------const-----------------------
    public static final int CMD_GET_DATA_SUCC = 0x10001;
    /**
     * The two message codes onHandleMessage switches on, for a successful and a failed load; the
     * error code is the success code plus one.
     */
    public static final int CMD_GET_DATA_ERROR = CMD_GET_DATA_SUCC + 1;
    /**
     * Sent as the "limit" parameter; a reply with fewer rows than this is taken as the last page,
     * and bindData then turns pull-to-load-more off.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * These values are used as the "query_type" parameter, as the dropdown row positions in
     * onSelected and AchievementBinder, and (the date type) as the calendar's request code, so the
     * three uses must stay in step.
     */
    private static final int QUERY_TYPE_TODAY = 0;
    private static final int QUERY_TYPE_YESTERDAY = 1;
    private static final int QUERY_TYPE_DATE = 2;
    /**
     * Pattern for the "last refreshed" time that onLoadFinish shows under the list header.
     */
    protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";

    // ---------------UI-----------------------
    private TextView mTv_date;
    private EtaokeXListView mListStatistic;
    private TextView mTv_order_total;
    private ImageView mIv_arrow;
    private TextView mTv_year;
    private DropdownMenuWindow<String> mPopupChoiceDate;
    /**
     * The popup is dropped below this view, which is the content layout's first child.
     */
    private View mAnchorView;
    /**
     * Shown when a first page comes back empty, which is read as no employees having been added.
     */
    private View mEmptyView;
    /**
     * Shown when a first-page request fails; tapping it retries the last query.
     */
    private View mErrorView;
    private EmployeeAchievementAdapter mAdapter;
    /**
     * The arrow rotation now running, kept so clearAnim can cancel it before a new one starts.
     */
    private RotateAnimation mCurrentAnim;
    private View mListContent;

    // ---------------数据-----------------------
    private int mCurrentPageIndex = 1;
    /**
     * Last query's type and dates, reused by retry, pull-down refresh and load-more; both dates
     * stay null for the today and yesterday types.
     */
    private int mCurrentType;
    private String mCurrentStartDate = null;
    private String mCurrentEndDate = null;
    /**
     * True while the pending request is for page 1 and should replace the rows; false for
     * load-more, which appends.
     */
    private boolean mIsRefreshing = true;

    /**
     * Inflates the layout, caches the views later methods show and hide, and wires the click and
     * list listeners; over-scroll is turned off only on API 9+, where setOverScrollMode exists.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings({ "deprecation" })
    @Override
    public View createContentView() {
        ViewGroup contentView = (ViewGroup) inflate(R.layout.activity_employee_statistic);
        mTv_date = (TextView) contentView.findViewById(R.id.tv_dropdown_date);
        mTv_order_total = (TextView) contentView.findViewById(R.id.tv_order_total);
        mListStatistic = (EtaokeXListView) contentView.findViewById(R.id.lv_statistics);
        mListStatistic.setPullLoadEnable(true);
        mListStatistic.setXListViewListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mListStatistic.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mIv_arrow = (ImageView) contentView.findViewById(R.id.iv_arrow);
        mTv_year = (TextView) contentView.findViewById(R.id.tv_year);
        contentView.findViewById(R.id.rl_choice_query_type).setOnClickListener(this);
        mAnchorView = contentView.getChildAt(0);
        mEmptyView = contentView.findViewById(R.id.ll_empty_view);
        mEmptyView.findViewById(R.id.btn_to_add_employee).setOnClickListener(this);
        mErrorView = contentView.findViewById(R.id.ll_list_empty);
        mErrorView.setOnClickListener(this);
        mListContent = contentView.findViewById(R.id.ll_content_view);
        return contentView;
    }

    /**
     * The first load is today's figures, page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.text_employee_achievement);
        doRequest(QUERY_TYPE_TODAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choice_query_type:
                rotateUp();
                showChoiceDateWidget();
                break;
            case R.id.btn_to_add_employee:// 去添加员工
                Intent toAddEmp = new Intent(this, StaffEditActivity.class);
                toAddEmp.putExtra("enter", "employee_statistic");
                startActivity(toAddEmp);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ll_list_empty:
                mIsRefreshing = true;
                mCurrentPageIndex = 1;
                doRequest(mCurrentType, mCurrentStartDate, mCurrentEndDate);
                break;
            default:
                break;
        }
    }

    /**
     * 检查从日历页面回调来的日期是否为【今天】或【昨天】
     * 
     * @see QUERY_TYPE_xxx
     * */
    private int checkDateIsTodayOrYesterday(DateVO date) {
        // Returns QUERY_TYPE_TODAY or QUERY_TYPE_YESTERDAY if the date matches the device's
        // current or previous day, else QUERY_TYPE_DATE. The month is compared directly with
        // Calendar.MONTH, so it must be zero-based.
        int target = QUERY_TYPE_DATE;
        Calendar today = Calendar.getInstance();
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDay();
        if (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                && day == today.get(Calendar.DAY_OF_MONTH)) {
            target = QUERY_TYPE_TODAY;
        } else {
            // Stepping back through Calendar handles month and year boundaries: from the first day
            // of a month this gives the last day of the previous month.
            today.add(Calendar.DAY_OF_MONTH, -1);
            if (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                    && day == today.get(Calendar.DAY_OF_MONTH)) {
                target = QUERY_TYPE_YESTERDAY;
            }
        }
        return target;
    }

    /**
     * 查询昨天订单
     * */
    private void doQueryYestoday() {
        // Sets the large "yesterday" title, closes the popup and loads page 1 of yesterday's
        // figures.
        changeTextSizeByQueryType(QUERY_TYPE_YESTERDAY);
        dismissChoiceDateWidget();
        doRequest(QUERY_TYPE_YESTERDAY);
    }

    /**
     * 查询当天业绩
     * */
    private void doQueryToday() {
        // Same as doQueryYestoday but for today.
        changeTextSizeByQueryType(QUERY_TYPE_TODAY);
        dismissChoiceDateWidget();
        doRequest(QUERY_TYPE_TODAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies to the calendar request are handled. RESULT_OK carries "startDate" and
        // "endDate" DateVO extras; result codes 10 and 11 mean the calendar picked today or
        // yesterday; any other code except cancel just closes the popup.
        if (requestCode == QUERY_TYPE_DATE) {
            switch (resultCode) {
                case RESULT_OK:
                    DateVO startDate = (DateVO) data.getSerializableExtra("startDate");
                    DateVO endDate = (DateVO) data.getSerializableExtra("endDate");
                    onDateSelected(startDate, endDate);
                    break;
                case RESULT_CANCELED:
                    break;
                case 10:// 日历页面选择了今天
                    doQueryToday();
                    break;
                case 11:// 日历页面选择了昨天
                    doQueryYestoday();
                    break;
                default:
                    dismissChoiceDateWidget();
                    break;
            }
        }
    }

    /**
     * 日历查询确认后的回调
     * */
    private void onDateSelected(DateVO startDate, DateVO endDate) {
        // Builds the header from the range and loads page 1 of it. Months get +1 for display, e.g.
        // month index 0, day 9 becomes "01-09". The year label shows one year, or "start - end"
        // when the two years differ. The request dates prefix that text with the year, giving
        // "YYYY-01-09".
        dismissChoiceDateWidget();
        String start = String.format(Locale.getDefault(), "%02d-%02d", (startDate.getMonth() + 1), startDate.getDay());
        String end = String.format(Locale.getDefault(), "%02d-%02d", (endDate.getMonth() + 1), endDate.getDay());
        if (startDate.getYear() != endDate.getYear()) {
            mTv_year.setText(new StringBuilder().append(startDate.getYear()).append(" - ").append(endDate.getYear())
                    .toString());
        } else {
            mTv_year.setText(new StringBuilder().append(startDate.getYear()).toString());
        }
        mTv_year.setVisibility(View.VISIBLE);
        mTv_date.setText(getString(R.string.tips_achievement_date_template, start, end));
        mTv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.font_middle_size));
        mIsRefreshing = true;
        mCurrentPageIndex = 1;
        doRequest(QUERY_TYPE_DATE, new StringBuilder(String.valueOf(startDate.getYear())).append("-").append(start)
                .toString(), new StringBuilder(String.valueOf(endDate.getYear())).append("-").append(end).toString());
    }

    /**
     * 移除查询日期类型选择
     * */
    private void dismissChoiceDateWidget() {
        // Clearing the reference makes repeat calls harmless and makes showChoiceDateWidget build
        // a new popup each time.
        if (mPopupChoiceDate != null) {
            mPopupChoiceDate.dismiss();
            mPopupChoiceDate = null;
        }
    }

    /**
     * 获取指定日期的员工业绩列表
     * */
    private void doRequest(int queryType) {
        // Starts a fresh today/yesterday query: page 1, replace mode, no dates.
        mIsRefreshing = true;
        mCurrentPageIndex = 1;// 重置当前加载页数
        doRequest(queryType, null, null);
    }

    private void doRequest(int queryType, String start, String end) {
        // Saving the query here lets retry, refresh and load-more repeat it with only the page
        // changed.
        mCurrentType = queryType;
        mCurrentStartDate = start;
        mCurrentEndDate = end;
        showProgressDialog(R.string.loading);
        // The protocol posts its reply to the default handler, which delivers it to
        // onHandleMessage.
        EmployeeAchievementProtocol eap = new EmployeeAchievementProtocol(this, getDefaultHandler());
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("supplier_id", mDataPref.getSupplierId());
        mParams.put("query_type", new StringBuilder(String.valueOf(queryType)).toString());
        // Dates are sent only for a range query; end_date is taken as-is whenever start is
        // non-null.
        if (start != null) {
            mParams.put("start_date", start);
            mParams.put("end_date", end);
        }
        mParams.put("limit", Integer.toString(PAGE_SIZE));
        mParams.put("page", Integer.toString(mCurrentPageIndex));
        eap.setInput(mParams);
        eap.request();
    }

    /**
     * 根据查询类型设置标题字体大小
     * */
    private void changeTextSizeByQueryType(int type) {
        // Today and yesterday get their fixed label; any other type keeps the current text. The
        // year label is made INVISIBLE, not GONE, so it keeps its space, and the title switches to
        // the extra-large font.
        switch (type) {
            case QUERY_TYPE_TODAY:
                mTv_date.setText(R.string.tips_query_type_today);
                break;
            case QUERY_TYPE_YESTERDAY:
                mTv_date.setText(R.string.tips_query_type_yesterday);
                break;
            default:
                break;
        }
        mTv_year.setVisibility(View.INVISIBLE);
        mTv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.font_xxlarge_size));
    }

    /**
     * 选择查询时间段
     * */
    private void showChoiceDateWidget() {
        // Builds a full-screen dropdown whose rows come from a string array, in the order of the
        // QUERY_TYPE values. Touching the popup's root view closes it but does not consume the
        // touch.
        View itemView = inflate(R.layout.widget_achievement_choice_query_date);
        itemView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissChoiceDateWidget();
                return false;
            }
        });
        ArrayList<String> data = new ArrayList<String>();
        Collections.addAll(data, getResources().getStringArray(R.array.tips_employee_achievement_querty_types));
        mPopupChoiceDate = new DropdownMenuWindow<String>(itemView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupChoiceDate.setDropdownData(data, R.layout.widget_achievement_dropdown_menu_item, null, new int[] {
                R.id.tv_type, R.id.iv_duihao }, new AchievementBinder());
        mPopupChoiceDate.setOutsideTouchable(true);
        mPopupChoiceDate.setOnItemSelecteListener(this);
        // An empty background drawable, together with outside-touchable, lets a PopupWindow close
        // on outside touches on older Android versions.
        mPopupChoiceDate.setBackgroundDrawable(new BitmapDrawable());
        // Closing the popup by any route runs onDismiss, which turns the arrow back down.
        mPopupChoiceDate.setOnDismissListener(this);
        mPopupChoiceDate.showAsDropDown(mAnchorView);
    }

    /**
     * Fills each dropdown row with its label and shows the check mark only on the row whose
     * position equals mCurrentType, i.e. the active query.
     */
    class AchievementBinder implements DropdownMenuWindow.ViewBinder {
        @Override
        public void onBind(View view, Object data, String defValue, int position) {
            if (view.getId() == R.id.iv_duihao) {
                ((ImageView) view).setVisibility(mCurrentType == position ? View.VISIBLE : View.INVISIBLE);
            } else if (view.getId() == R.id.tv_type) {
                ((TextView) view).setText(defValue);
            }
        }
    }

    /**
     * 重置下拉箭头状态
     * */
    @Override
    public void onDismiss() {
        rotateDown();
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void onHandleMessage(Message msg) {
        // Called first so the pull-down and load-more indicators stop whatever the outcome.
        onLoadFinish();
        switch (msg.what) {
            case CMD_GET_DATA_SUCC:
                dismissProgressDialog();
                // On success the protocol passes an Object[] holding the row list and then the
                // total count.
                Object[] data = (Object[]) msg.obj;
                ArrayList<EmployeeAchievement> list = (ArrayList<EmployeeAchievement>) data[0];
                int count = (Integer) data[1];
                if (list.size() > 0) {
                    bindData(count, list);
                } else {// 没有数据，视为没有添加员工
                    // An empty page during load-more is ignored, so the rows already shown stay.
                    if (mIsRefreshing) {
                        onUnAddEmployee();
                    }
                }
                break;
            case CMD_GET_DATA_ERROR:
                dismissProgressDialog();
                showCenterToast(R.string.errorMsg, Toast.LENGTH_LONG);
                // A failed load-more keeps the rows already shown and asks for the same page next
                // time.
                if (mIsRefreshing) {
                    // A failed refresh hides the list and shows the tap-to-retry view.
                    onNetError();
                } else {
                    mCurrentPageIndex--;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 清除动画
     * */
    private void clearAnim() {
        // Cancels an unfinished rotation so two animations never fight over the arrow.
        if (mCurrentAnim != null && !mCurrentAnim.hasEnded()) {
            mCurrentAnim.cancel();
        }
        mCurrentAnim = null;
    }

    /**
     * 加载一个箭头向下的动画
     * */
    private void rotateDown() {
        clearAnim();
        // Turns the arrow from 180 to 0 degrees about its centre over 300 ms; fillAfter keeps the
        // final angle after the animation ends.
        mCurrentAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mCurrentAnim.setDuration(300);
        mCurrentAnim.setFillAfter(true);
        mCurrentAnim.setInterpolator(new AccelerateInterpolator());
        mIv_arrow.startAnimation(mCurrentAnim);
    }

    /**
     * 加载一个箭头向上的动画
     * */
    private void rotateUp() {
        clearAnim();
        // Mirror of rotateDown, from 0 to 180 degrees, used when the popup opens.
        mCurrentAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mCurrentAnim.setDuration(300);
        mCurrentAnim.setFillAfter(true);
        mCurrentAnim.setInterpolator(new AccelerateInterpolator());
        mIv_arrow.startAnimation(mCurrentAnim);
    }

    /**
     * 没有添加员工
     * */
    private void onUnAddEmployee() {
        // Resets the total to "0" and leaves only the empty view, with its add-employee button,
        // visible.
        mTv_order_total.setText("0");
        mListContent.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 网络异常
     * */
    private void onNetError() {
        // Leaves only the error view visible; the total text is left as it was.
        mEmptyView.setVisibility(View.GONE);
        mListContent.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * 数据绑定
     * */
    @SuppressWarnings("deprecation")
    private void bindData(int totalCount, ArrayList<EmployeeAchievement> list) {
        // The total text changes only on a refresh, so load-more pages keep the first page's
        // figure. The first reply creates the adapter; later refreshes replace its data and scroll
        // to the top, and load-more appends.
        mListContent.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        if (mIsRefreshing) {// 刷新数据
            mTv_order_total.setText(new StringBuilder(String.valueOf(totalCount)).toString());
        }
        if (mAdapter == null) {
            mAdapter = new EmployeeAchievementAdapter(this, list);
            mListStatistic.setAdapter(mAdapter);
        } else {
            if (mIsRefreshing) {// 刷新数据
                mAdapter.setData(list);
                mAdapter.notifyDataSetInvalidated();
                // Posted so the scroll to row 0 runs after the list has laid out the new data.
                mListStatistic.post(new Runnable() {

                    @Override
                    public void run() {
                        mListStatistic.setSelection(0);
                    }
                });
                mIsRefreshing = false;
            } else {// 加载更多
                mAdapter.add(list);
                mAdapter.notifyDataSetChanged();
            }
        }
        // A short page ends paging: 20 rows keeps load-more enabled, 7 rows turns it off.
        if (list != null && list.size() < PAGE_SIZE) {
            mListStatistic.setPullLoadEnable(false);
        } else {
            mListStatistic.setPullLoadEnable(true);
        }
    }

    @Override
    public void onSelected(View item, String data, int position) {
        // Dropdown positions match the query types. The date row opens the calendar for a result,
        // and the popup is closed later by the result handlers.
        switch (position) {
            case QUERY_TYPE_TODAY:
                doQueryToday();
                break;
            case QUERY_TYPE_YESTERDAY:
                doQueryYestoday();
                break;
            case QUERY_TYPE_DATE:// 查询类型：日期选择
                Intent toChoiceDate = new Intent(this, CalendarActivity.class);
                startActivityForResult(toChoiceDate, QUERY_TYPE_DATE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        mCurrentPageIndex = 1;
        mIsRefreshing = true;
        doRequest(mCurrentType, mCurrentStartDate, mCurrentEndDate);
    }

    /**
     * 下拉刷新、加载更多完成
     * */
    private void onLoadFinish() {
        // The null check keeps this from failing if a message arrives before the list has been
        // created.
        if (mListStatistic != null) {
            mListStatistic.stopRefresh();
            mListStatistic.stopLoadMore();
            mListStatistic.setRefreshTime(Tools.getCurrentTimeByPattern(REFRESH_PATTERN));
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page of the saved query in append mode; onHandleMessage steps the page
        // back if it fails.
        mIsRefreshing = false;
        mCurrentPageIndex++;
        doRequest(mCurrentType, mCurrentStartDate, mCurrentEndDate);
    }

    // -----------------------inner class-------------------------

    /**
     * 员工业绩列表适配器，实现了复用Views
     * */
    static class EmployeeAchievementAdapter extends ETKSimpleAdapter<EmployeeAchievement> {
        /**
         * Rows with status 0 use the first layout, all other rows the second. getViewTypeCount
         * returns 2 so the list recycles a view only into a row of the same layout.
         */
        private static final int TYPE_ACTIVE = 0;// 激活员工
        private static final int TYPE_UNACTIVE = 1;// 未激活

        public EmployeeAchievementAdapter(Context context, List<EmployeeAchievement> list) {
            super(context, list);
        }

        @Override
        public int getItemViewType(int position) {
            EmployeeAchievement emp = getItem(position);
            return emp.getStatus() == 0 ? TYPE_ACTIVE : TYPE_UNACTIVE;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getItemView(EmployeeAchievement t, int position, View rootView, ViewGroup parent) {
            SimpleHolder holder;
            if (rootView == null) {
                holder = new SimpleHolder();
                if (t.getStatus() == 0) {
                    rootView = mInflater.inflate(R.layout.widget_achievement_list_item, parent, false);
                } else {
                    rootView = mInflater.inflate(R.layout.widget_achievement_list_item2, parent, false);
                }
                rootView.setTag(holder);
                holder.mTvCount = (TextView) rootView.findViewById(R.id.tv_order_count);
                holder.mTvName = (TextView) rootView.findViewById(R.id.tv_employee_name);
                holder.mTvNumber = (TextView) rootView.findViewById(R.id.tv_number);
                holder.mTvPlace = (TextView) rootView.findViewById(R.id.tv_place);
                // Caps the name at 20 units, counting chars below 128 as 1 and any other char as
                // 2. TextView.setText runs names through this filter with empty dest, so a name of
                // 12 non-ASCII chars (24 units) is cut to 10.
                InputFilter filter = new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                        int nameMaxLength = 20;
                        int dindex, sindex, count;
                        dindex = count = 0;
                        // Counts the whole existing text. If it alone passes the limit, the
                        // inserted text is replaced by the existing text up to, but not including,
                        // the char that crossed it.
                        while (count <= nameMaxLength && dindex < dest.length()) {
                            char c = dest.charAt(dindex++);
                            if (c < 128) {
                                count = count + 1;
                            } else {
                                count = count + 2;
                            }
                        }
                        if (count > nameMaxLength) {
                            return dest.subSequence(0, dindex - 1);
                        }

                        sindex = 0;
                        // Adds source chars until the limit is passed. With 16 units already used,
                        // "ab中c" reaches 17, 18, 20 and then 21 on "c", so sindex drops from 4 to
                        // 3 and "ab中" is kept.
                        while (count <= nameMaxLength && sindex < src.length()) {
                            char c = src.charAt(sindex++);
                            if (c < 128) {
                                count = count + 1;
                            } else {
                                count = count + 2;
                            }
                        }
                        // set end index if just part of source can be included.
                        if (count > nameMaxLength) {
                            sindex--;
                        }
                        return src.subSequence(0, sindex);
                    }
                };
                holder.mTvName.setFilters(new InputFilter[] { filter });
            } else {
                holder = (SimpleHolder) rootView.getTag();
            }
            // Active rows in the first three positions with at least one order show a place label
            // with position + 1, e.g. position 0 shows place 1. Other active rows hide it, and
            // inactive rows show the view without setting its text here.
            if (t.getStatus() == 0) {
                if (position < 3 && t.getOrder_count() > 0) {
                    holder.mTvPlace.setVisibility(View.VISIBLE);
                    holder.mTvPlace.setText(mContext.getString(R.string.tips_achievement_place, position + 1));
                } else {
                    holder.mTvPlace.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mTvPlace.setVisibility(View.VISIBLE);
            }
            holder.mTvCount.setText(new StringBuilder(String.valueOf(t.getOrder_count())).toString());
            holder.mTvName.setText(t.getEmployee_name());
            holder.mTvNumber.setText(mContext.getString(R.string.tips_achievement_number, t.getEmployee_num()));
            return rootView;
        }
    }

    /**
     * Cached child views of one list row, stored as the row view's tag by getItemView.
     */
    static class SimpleHolder {
        TextView mTvCount;
        TextView mTvName;
        TextView mTvNumber;
        TextView mTvPlace;
    }
}
