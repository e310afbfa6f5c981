/*
 * Declares the peripheral API of a POS device. Amount entry, text entry, message display and the
 * two DC_ operations return their result directly. GetRequestReport and GetVersionAndSN return
 * void, so their data can only arrive through one of the listener interfaces declared here, each
 * set by its matching setter. Several callbacks carry a key code together with the data, which
 * ties the data to the transaction type given in the request.
 */
package cn.zenvavan.pos.sdk;

/**
 * 外设管理接口，用于管理POS设备的外设。<br>
 * 通过提供的接口可以实现对外设的一些基本功能，如查看版本号、、提示信息等。
 *
 */
public interface IDeviceManager {
    /**
     * Event kinds numbered 0 to 3, one each for amount, text, message display and error results.
     */
    public final static int EVENT_BACK_AMOUNT = 0;
    public final static int EVENT_BACK_TEXT = 1;
    public final static int EVENT_BACK_SHOWMESSAGE = 2;
    public final static int EVENT_BACK_ERR = 3;

    /**
     * 回调
     */
    public interface OnDmCallbackListener {
        void onDeviceBack(int type, String message);
    }

    /**
     * 回调获取设备版本号
     */
    public interface OnSnReadListener {
        /**
         * Has the same callback name as OnSnListener, but this one hands over the serial number as
         * a String rather than raw bytes.
         */
        void onSnBack(int key_code, String sn);
    }

    /**
     * 显示提示消息回调
     */
    public interface OnShowMsgListener {
        void onMsgBack(int type, boolean bl);

        /**
         * Error path of a message display, giving the key code and an error text instead of a
         * success flag.
         */
        void onErrBack(int key_code,String errStr);
    }

    /**
     * 回调获取设备版本号、sn号
     */
    public interface OnSnListener {
        void onSnBack(int key_code, byte[] sn);
    }

    //内部资源调用
    public interface OnGetRequestListener {
        /**
         * Receives the raw scan report bytes together with the key code of the request.
         */
        void OnGetRequest(int key_code, byte[] ReportOnGetRequest);
    }

    /**
     * 开始输入金额，必须在C_Process中也有同类型事物处理，事物类型值才会有返回；同一个MID_TERMINAL_CODE、MID_ACTION_CODE最多只能存在一个事物，否则后一次的事物会覆盖以前的事物
     *
     * @param keyCode 事物类型值
     * @param data    TLV格式<SEQ:B(a)><MID_TERMINAL_CODE:S(8)><MID_ACTION_CODE:S(4)><Minimum_amount:S(12)><Maximum_amount:S(12)><Reserve_1:S(8)><Reserve_2:S(20)>
     * @return <MID_ACTION_RC(2)> <MID_ACTION_TEXT(c)>
     */
    public String inputAmount(int keyCode, byte[] data);

    /**
     * 开始输入字符串，必须在C_Process中也有同类型事物处理，事物类型值才会有返回；同一个MID_TERMINAL_CODE、MID_ACTION_CODE最多只能存在一个事物，否则后一次的事物会覆盖以前的事物
     *
     * @param keyCode 事物类型值
     * @param data    TLV格式<SEQ:B(a)><MID_TERMINAL_CODE:S(8)><MID_ACTION_CODE:S(4)><Minimum_length:S(2)><Maximum_length:S(2)><Reserve_1:S(8)><Reserve_2:S(60)>
     * @return <MID_ACTION_RC(2)> <MID_ACTION_TEXT(c)>
     */
    public String inputText(int keyCode, byte[] data, int minLength, int maxLength, int timeOut);

    /**
     * 显示提示信息到外设显示屏上，可以不画面复位;必须在C_Process中也有同类型事物处理，事物类型值才会有返回;同一个MID_TERMINAL_CODE、MID_ACTION_CODE最多只能存在一个事物，否则后一次的事物会覆盖以前的事物。
     *
     * @param action_type      事物类型值
     * @param ShowMessage_data TLV格式<Text1:S(16)><Text1:S(16)><返回数据Dead時間:l(2)>
     * @return true:成功，false：失败
     */
    public boolean showMessage(int action_type, byte[] ShowMessage_data, boolean bl);

    /**
     * 当外设扫描到二维码、条形码时候返回扫描字串，结构：<根据具体硬件确定><声音及提示配置(L)><二维码类型(B)><字符结果串(A...)>;<2D Sub code type><Reserved><营业点ID(S(Decimals)>
     */
    public void GetRequestReport();

    /**
     * 返回设备版本号、SN号;结构：<设备版本号字串(S(9))><区别版本的序号(A14)>
     */
    public void GetVersionAndSN();

    /**
     * Same signatures as the DC_ pair in ConnectApi; this one takes no input and returns its
     * answer as a String.
     */
    public String DC_Check_Balance();

    public String DC_Consume(String data);

    /**
     * Registers the general OnDmCallbackListener, while the three setters below each register one
     * of the narrower listeners.
     */
    public void setOnDeviceListener(OnDmCallbackListener mListener);

    /**
     * 设置打开设备版本号获取回调；
     */
    public void setOnSnReadListener(OnSnReadListener listener);

    /**
     * 设置显示提示消息回调
     */
    public void setOnShowMsgListener(OnShowMsgListener listener);

    /**
     * 设置扫描数据返回回调
     */
    public void setOnGetRequestReportListener(OnGetRequestListener listener);

}
