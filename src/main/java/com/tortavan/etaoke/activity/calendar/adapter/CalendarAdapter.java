/*
 * Backs a ListView with one row per calendar month, from January 1970 through December of the
 * current year; each row is a grid of up to six Sunday-first weeks. getView gets the month for its
 * position from loadDataByPosition, which caches each month in dateMap. It then lays out the days,
 * marks today, and paints the start, end and in-between days of the selected range. Day clicks
 * update the shared startDateVO and endDateVO fields and call invalidateViews so every visible row
 * redraws with the new range. An optional OnDateChangedListener hears the year and 1-based month
 * of each row as it is bound, and the getters expose the chosen range.
 */
package com.tortavan.etaoke.activity.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.utils.DateUtils;
import com.tortavan.etaoke.utils.ViewHolderUtil;
import com.tortavan.etaoke.utils.date.DateStrUtil;
import com.tortavan.etaoke.utils.date.DateVO;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private ListView listView;
    private OnDateChangedListener onDateChangedListener;
    /**
     * Scratch calendar that loadDataByPosition reuses to walk through a month; it is cleared
     * before each use, so its earlier state never matters.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * Moment the adapter was created; used for the row count and as "today" when marking days, and
     * not refreshed afterwards.
     */
    private Calendar curC = Calendar.getInstance();
    /**
     * Months from January 1970 through December of the current year: for a current year 30 years
     * after 1970 this is (30 + 1) * 12 = 372 rows.
     */
    private int count = (curC.get(Calendar.YEAR) + 1 - 1970) * 12;
    /**
     * Cache of built months keyed by list position; entries are added as rows are first bound and
     * never removed.
     */
    private Map<Integer, DateVO> dateMap = new HashMap<Integer, DateVO>();
    /**
     * Selected range, with 0-based months as in Calendar. endDateVO is only ever set while
     * startDateVO is set, so a non-null end always comes with a non-null start.
     */
    private DateVO startDateVO;
    private DateVO endDateVO;

    public CalendarAdapter(BaseActivity context, ListView listView) {
        this.context = context;
        this.listView = listView;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are driven by position through loadDataByPosition, so no item object or id is
        // exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DateVO bean = loadDataByPosition(position);
        if (convertView == null) {
            // Rows are recycled, so each cell's visibility, colours, backgrounds and click
            // listener are reset or overwritten below on every bind.
            convertView = mInflater.inflate(R.layout.item_month_list, parent, false);
        }


        TextView item_month_tv = ViewHolderUtil.get(convertView, R.id.item_month_tv);
        TextView item_month_en_tv = ViewHolderUtil.get(convertView, R.id.item_month_en_tv);
        LinearLayout dayLayout = ViewHolderUtil.get(convertView, R.id.item_month_day_layout);


        if (bean!= null) {
            if (onDateChangedListener != null) {
                DateVO firstBean = loadDataByPosition(position);
                // Fires on every bind, so while scrolling it reports the month of whichever row
                // was bound last; the +1 turns Calendar's 0-based month into a 1-based one.
                onDateChangedListener.onDateChanged(firstBean.getYear(), firstBean.getMonth() + 1);
            }

            // Both label arrays are indexed by the 0-based month.
            item_month_tv.setText(DateStrUtil.MONTH_LIST[bean.getMonth()]);
            item_month_en_tv.setText(DateStrUtil.MONTH_EN_LIST[bean.getMonth()]);
            LinearLayout weekLayout = null;

            int i = 0;
            // Cell index i covers offer leading blanks plus the 31 day slots; the row is i / 7 and
            // the column is i % 7. Example: a month whose 1st is a Wednesday has offer 3, so day 1
            // sits in cell 3 of row 0.
            for (; i < bean.getDays().length + bean.getOffer(); i++) {
                if (i % 7 == 0) {
                    weekLayout = (LinearLayout) dayLayout.getChildAt(i / 7);
                    weekLayout.setVisibility(View.VISIBLE);
                }

                // Blank cells before the offset and the zero slots past the month's last day go
                // INVISIBLE in the else branch, so the grid keeps its columns.
                if (i >= bean.getOffer() && bean.getDays()[i - bean.getOffer()] != 0) {

                    final int day = bean.getDays()[i - bean.getOffer()];

                    // Only the date fields are set on these calendars; the time of day stays at
                    // the moment of binding.
                    final Calendar beanC = Calendar.getInstance();
                    beanC.set(Calendar.YEAR, bean.getYear());
                    beanC.set(Calendar.MONTH, bean.getMonth());
                    beanC.set(Calendar.DAY_OF_MONTH, day);

                    // Built at bind time from the current start, or left at now when nothing is
                    // picked; every click ends in invalidateViews, so the handler's startC matches
                    // the start as of the last redraw.
                    final Calendar startC = Calendar.getInstance();
                    if (startDateVO != null) {
                        startC.set(Calendar.YEAR, startDateVO.getYear());
                        startC.set(Calendar.MONTH, startDateVO.getMonth());
                        startC.set(Calendar.DAY_OF_MONTH, startDateVO.getDay());
                    }

                    final Calendar endC = Calendar.getInstance();
                    if (endDateVO != null) {
                        endC.set(Calendar.YEAR, endDateVO.getYear());
                        endC.set(Calendar.MONTH, endDateVO.getMonth());
                        endC.set(Calendar.DAY_OF_MONTH, endDateVO.getDay());
                    }


                    weekLayout.getChildAt(i % 7).setVisibility(View.VISIBLE);//不再隐藏

                    TextView item_day_tv = ViewHolderUtil.get(weekLayout.getChildAt(i % 7), R.id.item_day_tv);
                    ImageView item_day_left_bg_iv = ViewHolderUtil.get(weekLayout.getChildAt(i % 7), R.id.item_day_left_bg_iv);
                    ImageView item_day_right_bg_iv = ViewHolderUtil.get(weekLayout.getChildAt(i % 7), R.id.item_day_right_bg_iv);
                    TextView item_today_tv = ViewHolderUtil.get(weekLayout.getChildAt(i % 7), R.id.item_today_tv);

                    item_day_tv.setText(String.valueOf(day));


                    // Selection cycle: with start and end both set, a click begins a new range;
                    // with only a start, the click sets the end, swapping the two when the clicked
                    // day comes first; with nothing set, it sets the start.
                    weekLayout.getChildAt(i % 7).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //如果已经选过了，就重新选择
                            if (startDateVO!=null && (startDateVO==null || endDateVO!=null)){
                                // The condition above reduces to both start and end being set.
                                endDateVO=null;
                                startDateVO=new DateVO();
                                startDateVO.setYear(bean.getYear());
                                startDateVO.setMonth(bean.getMonth());
                                startDateVO.setDay(day);
                            }else if(startDateVO!=null&&endDateVO==null){
                                // A negative interval from the start to the clicked day is handled
                                // as a click before the start. Zero (clicking the start day again)
                                // gives an end equal to the start, which later suppresses the
                                // range fills.
                                long distance=DateUtils.getIntervalDays(startC.getTime(), beanC.getTime());
                                if (distance<0){//选中日期在开始之前，互换
                                    endDateVO=new DateVO();
                                    endDateVO.setYear(startDateVO.getYear());
                                    endDateVO.setMonth(startDateVO.getMonth());
                                    endDateVO.setDay(startDateVO.getDay());
                                    startDateVO=new DateVO();
                                    startDateVO.setYear(bean.getYear());
                                    startDateVO.setMonth(bean.getMonth());
                                    startDateVO.setDay(day);
                                }else{
                                    endDateVO=new DateVO();
                                    endDateVO.setYear(bean.getYear());
                                    endDateVO.setMonth(bean.getMonth());
                                    endDateVO.setDay(day);
                                }



                            }else{
                                startDateVO=new DateVO();
                                startDateVO.setYear(bean.getYear());
                                startDateVO.setMonth(bean.getMonth());
                                startDateVO.setDay(day);
                            }
                            // Rebinds all visible rows so every month repaints the new selection.
                            listView.invalidateViews();//清空方式
                        }
                    });

                    // Interval from the adapter's creation moment to this day. Zero marks today in
                    // red with its label. A positive interval also removes the click listener just
                    // set, so those days cannot be picked.
                    long offerCurDay = DateUtils.getIntervalDays(curC.getTime(), beanC.getTime());
                    if (offerCurDay == 0) {
                        item_today_tv.setVisibility(View.VISIBLE);
                        item_day_tv.setTextColor(context.getResources().getColor(R.color.red_content_color));
                    } else if (offerCurDay > 0) {
                        item_today_tv.setVisibility(View.INVISIBLE);
                        item_day_tv.setTextColor(context.getResources().getColor(R.color.list_device_color));
                        weekLayout.getChildAt(i % 7).setOnClickListener(null);
                    } else {
                        item_today_tv.setVisibility(View.INVISIBLE);
                        item_day_tv.setTextColor(context.getResources().getColor(R.color.about_etaok));
                    }


                    // Default look before any selection painting: plain background and both
                    // half-bars hidden; the start, end and middle blocks below override it.
                    item_day_tv.setBackgroundColor(context.getResources().getColor(R.color.calendar_bg));
                    item_day_left_bg_iv.setVisibility(View.INVISIBLE);
                    item_day_right_bg_iv.setVisibility(View.INVISIBLE);


                    if (startDateVO!=null){
                        //开始
                        if (startDateVO.getYear() == bean.getYear() && startDateVO.getMonth()== bean.getMonth() && startDateVO.getDay()== day) {
                            item_day_tv.setTextColor(context.getResources().getColor(R.color.white));
                            item_day_tv.setBackgroundResource(R.drawable.bg_blue_circle);
                            item_today_tv.setVisibility(View.INVISIBLE);

                            //如果没有结束、上一个有结束、结束在当前、都不做右侧填充，否则右侧填充
                            if (endDateVO!= null&& endDateVO.getYear() == startDateVO.getYear()
                                    && endDateVO.getMonth()== startDateVO.getMonth()
                                    && endDateVO.getDay()== startDateVO.getDay()  ) {
                                item_day_right_bg_iv.setVisibility(View.INVISIBLE);
                            } else if ( endDateVO!= null &&  i+1<(bean.getDays().length + bean.getOffer()) //防溢出
                                    && bean.getDays()[i + 1 - bean.getOffer()] != 0   //下一个为0的时候不再填充
                                    && i%7!=6) {//一行最后一个的时候不再填充
                                // The right bar joins the start circle to the next cell only when
                                // that cell is in the same row and holds a day; the i+1 bound
                                // keeps the array index below the slot count.
                                item_day_right_bg_iv.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                    //结束
                    if (endDateVO!=null){
                        // A non-null end implies a non-null start, so the start fields read below
                        // are always present.
                        if (endDateVO.getYear() == bean.getYear() && endDateVO.getMonth()== bean.getMonth() && endDateVO.getDay()== day) {
                            item_day_tv.setTextColor(context.getResources().getColor(R.color.white));
                            item_day_tv.setBackgroundResource(R.drawable.bg_blue_circle);
                            item_today_tv.setVisibility(View.INVISIBLE);

                            if (!(endDateVO.getYear() == startDateVO.getYear() && endDateVO.getMonth()== startDateVO.getMonth() && endDateVO.getDay()== startDateVO.getDay())
                                    && i - bean.getOffer()>0 && bean.getDays()[i-1 - bean.getOffer()]!=0
                                    && i%7!=0
                                    ) {
                                // The left bar links the end circle back to the previous cell,
                                // except on the month's 1st (i - offer is 0) or in the first
                                // column.
                                item_day_left_bg_iv.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    //中间
                    if (startDateVO!=null&& endDateVO!=null ){
                        // Strictly between start and end: a positive interval from the start and a
                        // negative one from the end. The start and end days themselves are
                        // excluded and keep their blue circles.
                        if (DateUtils.getIntervalDays(startC.getTime(), beanC.getTime())>0 && DateUtils.getIntervalDays(endC.getTime(), beanC.getTime())<0) {
                            item_day_tv.setTextColor(context.getResources().getColor(R.color.about_etaok));

                            if (endDateVO.getYear() == startDateVO.getYear()
                                    && endDateVO.getMonth()== startDateVO.getMonth()
                                    && endDateVO.getDay()== startDateVO.getDay()  ) {
                                item_day_left_bg_iv.setVisibility(View.INVISIBLE);
                                item_day_right_bg_iv.setVisibility(View.INVISIBLE);
                            } else {
                                //需要填充，上一个为空、当前为一行第一个，只填充右侧
                                if (!(i - bean.getOffer()<=0 || bean.getDays()[i-1 - bean.getOffer()]==0 ||i%7==0)){
                                    //下一个为空或者当前为一行最后一个，只填充左侧
                                    if (!( i+1>=(bean.getDays().length + bean.getOffer()) || bean.getDays()[i+1 - bean.getOffer()]==0 ||i%7==6)){
                                        // Previous and next cells are both in this row and hold
                                        // days, so a white square with both bars gives a
                                        // continuous band.
                                        item_day_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
                                        item_day_left_bg_iv.setVisibility(View.VISIBLE);
                                        item_day_right_bg_iv.setVisibility(View.VISIBLE);
                                    }else{
                                        // The band ends at this cell (the month's last day or the
                                        // Saturday column), so it is rounded with a left bar only.
                                        item_day_tv.setBackgroundResource(R.drawable.bg_white_circle);
                                        item_day_left_bg_iv.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    // The band starts at this cell (the month's 1st or the Sunday
                                    // column), so it is rounded with a right bar only.
                                    item_day_tv.setBackgroundResource(R.drawable.bg_white_circle);
                                    item_day_right_bg_iv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }



                } else {
                    weekLayout.getChildAt(i % 7).setVisibility(View.INVISIBLE);
                }
            }

            // Fills out the six rows after the last slot at 31 + offer: cells in a partial row
            // become INVISIBLE, and each row that would start at or after that point is set GONE
            // in one step.
            for (; i < 42; i++) {
                if (i % 7 == 0) {//==0的时候正好一行，然后隐藏剩余的所有行
                    weekLayout = (LinearLayout) dayLayout.getChildAt(i / 7);
                    weekLayout.setVisibility(View.GONE);
                    i += 6;//因为下一个for的时候先加了1，所以这里只增加6
                } else {
                    weekLayout.getChildAt(i % 7).setVisibility(View.INVISIBLE);
                }
            }

        } else {
              return convertView;
        }

        return convertView;
    }


    /**
     * Builds and caches the month at this position, counted from January 1970. The shared c is
     * reset to 1 January 1970 local time on each call, so the cache means each month is built only once.
     */
    private DateVO loadDataByPosition(int position) {

        if (dateMap.get(position) == null) {
            DateVO vo = new DateVO();
            c.clear();
            c.set(1970, Calendar.JANUARY, 1);
            c.add(Calendar.MONTH, position);

            vo.setYear(c.get(Calendar.YEAR));
            vo.setMonth(c.get(Calendar.MONTH));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so offer is the number of blank
            // cells before day 1 in a Sunday-first row; a month starting on a Friday gets 5.
            int offer=c.get(Calendar.DAY_OF_WEEK);
            if (offer==1){//如果是周日，就不偏移
                vo.setOffer(0);
            }else{//否则偏移
                vo.setOffer(offer-1);
            }

            // Thirty-one slots fit any month, and slots past the last day stay 0, which getView
            // treats as empty. The nongli array is allocated here but not filled.
            vo.setDays(new int[31]);
            vo.setNongli(new String[31]);

            int i = 0;
            // Walks c one day at a time until it rolls into the next month, recording 1..n. A
            // 30-day month fills slots 0 to 29 and leaves slot 30 at 0.
            while (c.get(Calendar.MONTH) == vo.getMonth()) {
                vo.getDays()[i] = c.get(Calendar.DATE);
                c.add(Calendar.DATE, 1);
                i++;
            }

            dateMap.put(position, vo);
        }

        return dateMap.get(position);
    }


    public interface OnDateChangedListener {
        /**
         * month is 1-based, as passed from getView.
         */
        void onDateChanged(int year, int month);
    }

    public DateVO getStartDateVO() {
        return startDateVO;
    }

    public DateVO getEndDateVO() {
        // With only a start picked, the end falls back to the start, giving a one-day range.
        return endDateVO==null?getStartDateVO():endDateVO;
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        // Takes effect from the next bound row; null stops the callbacks.
        this.onDateChangedListener = onDateChangedListener;
    }
}
