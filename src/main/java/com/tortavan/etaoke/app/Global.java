/*
 * Integer ids for payment types, each a constant. The numbering has gaps: 17, 19 and 20 are
 * unused. Code that maps ids must therefore not assume a contiguous range.
 */
package com.tortavan.etaoke.app;

public class Global {
    public static final int PAY_TYPE_ID_CASH = 1;
    public static final int PAY_TYPE_ID_CREDIT_CARD = 2;
    public static final int PAY_TYPE_ID_CHEQUE = 3;
    public static final int PAY_TYPE_ID_PAYPAL = 4;
    public static final int PAY_TYPE_ID_GOOGLE_CHECKOUT = 5;
    public static final int PAY_TYPE_ID_ONLINE = 6;
    public static final int PAY_TYPE_ID_MEAL_CARD = 7;
    public static final int PAY_TYPE_ID_RECHENEINHEIT = 8;
    public static final int PAY_TYPE_ID_BAIDU = 9;
    public static final int PAY_TYPE_ID_WECHAT = 10;
    public static final int PAY_TYPE_ID_UNIONPAY = 11;
    public static final int PAY_TYPE_ID_ALIPAY = 12;
    public static final int PAY_TYPE_ID_WEIBO = 13;
    public static final int PAY_TYPE_ID_KUAIQIAN = 14;
    public static final int PAY_TYPE_ID_ETAO_CARD = 15;
    public static final int PAY_TYPE_ID_VIP_CARD = 16;
    /**
     * No constant has the value 17; the id after 16 is 18.
     */
    public static final int PAY_TYPE_ID_HAOSOU = 18;
    public static final int PAY_TYPE_ID_GROUP_ALIPAY = 21;
}
