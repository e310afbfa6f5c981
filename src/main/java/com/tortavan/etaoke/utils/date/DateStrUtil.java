/*
 * Turns a target year, month and day into a Chinese phrase saying how far that date lies before or
 * after the date held by a given Calendar. Only dateFormatofTimeMap does the work, and the three
 * arrays are lookup tables of day and month names. The fields are compared one unit at a time, so
 * the largest differing unit decides the phrase: a target in the next calendar year yields 1年后
 * even when it is only one day ahead.
 */
package com.tortavan.etaoke.utils.date;

import java.util.Calendar;

/**
 * 简单通用化日期翻译器<br>
 *
 */
public class DateStrUtil {

    /**
     * 星期<br>
     */
    public static final String[] WEEK_LIST = {"日", "一", "二", "三", "四",
            "五", "六"};

    /**
     * 月份
     */
    public static final String[] MONTH_LIST = {"一月", "二月", "三月", "四月", "五月",
            "六月", "七月", "八月", "九月", "十月", "十一月", "十二月",};

    /**
     * English month names in Calendar.MONTH order, so index 0 is January and index 11 is December.
     */
    public static final String[] MONTH_EN_LIST = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE",
            "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};

    /**
     * 根据时间差返回日期含义<br>
     */
    public String dateFormatofTimeMap(int toYear, int toMonth, int toDay, Calendar nowCal) {
        String resultStr = "";
        int offerYaer, offerMonth, offerDay;
        offerYaer = toYear - nowCal.get(Calendar.YEAR);
        // toMonth is 1-based, so the zero-based Calendar.MONTH is shifted by one before
        // subtracting; a target month of 3 against a Calendar.MONTH of 1 gives 1.
        offerMonth = toMonth - (nowCal.get(Calendar.MONTH) + 1);
        offerDay = toDay - nowCal.get(Calendar.DAY_OF_MONTH);
        if (offerYaer > 0) {
            resultStr = String.valueOf(offerYaer) + "年后";
        } else if (offerYaer == 0) {
            if (offerMonth > 0) {
                resultStr = String.valueOf(offerMonth) + "个月后";
            } else if (offerMonth == 0) {
                // Year and month match here, so only the day-of-month difference is left; 0 to 7
                // get fixed words and larger gaps fall to the default, so a gap of 12 gives 12天后.
                if (offerDay >= 0) {
                    switch (offerDay) {
                        case 0:
                            resultStr = "今天";
                            break;
                        case 1:
                            resultStr = "明天";
                            break;
                        case 2:
                            resultStr = "后天";
                            break;
                        case 3:
                            resultStr = "三天后";
                            break;
                        case 4:
                            resultStr = "四天后";
                            break;
                        case 5:
                            resultStr = "五天后";
                            break;
                        case 6:
                            resultStr = "六天后";
                            break;
                        case 7:
                            resultStr = "一周后";
                            break;
                        default:
                            resultStr = String.valueOf(offerDay) + "天后";
                    }
                } else {
                    // Negated so that past days read as a positive count, so -3 becomes 3天前.
                    offerDay = -offerDay;
                    resultStr = String.valueOf(offerDay) + "天前";
                }
            } else {
                offerMonth = -offerMonth;
                resultStr = String.valueOf(offerMonth) + "月前";
            }
        } else {
            offerYaer = -offerYaer;
            resultStr = String.valueOf(offerYaer) + "年前";
        }
        return resultStr;
    }

}
