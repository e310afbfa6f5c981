/*
 * Declares what a connection offers its callers. This covers the connect, disconnect and
 * isConnected lifecycle, and result delivery to ConnectCallback objects added with registCallback
 * and removed with unRegistCallback. It also covers device commands for printing, card reading,
 * data security, menus, input, messages, OTA upgrade and writing the serial number. connect takes
 * a DeviceDescription, so one API serves both Bluetooth and serial links. Its checked IOException
 * and the runtime InvalidParameterException and SecurityException match what the serial transport
 * can throw when it opens a port.
 */
package cn.zenvavan.pos.sdk.connect;

import cn.zenvavan.pos.sdk.util.BtMenuItem;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;

/**
 * 连接节口类 定义连接对外提供的方式；
 *
 */
public interface ConnectApi {

    int printText(int level, byte[] tlv);

    void setMod(int mod);

    /**
     * The three getTrackICText overloads differ in argument order: this one starts with the card
     * and the trade amount, the others start with the timeout.
     */
    Map<String, String> getTrackICText(int card, float cardTrade, boolean isCheckMoney, int overTime, byte[] tlv, long startTimeMillis);
    
    byte[] SetSn(int offset, byte[] sn, int len);
    
    public String DC_Check_Balance();
    
    public String DC_Consume(String data);

    Map<String, String> getTrackICText(int overTime, int card, byte[] tlv, long startTimeMillis);

    Map<String, String> processDataSecurity(int option, byte[] tlv);

    /**
     * Unlike the Map overload, this one takes an extra type argument and returns the raw response
     * bytes.
     */
    byte[] processDataSecurity(int apiType, int type, byte[] tlv);

    Map<String, String> getTrackICText(int overTime, int treatment, byte[] tlv, long startTimeMillis, int cardType);

    byte[] processDataSecurityBase(int option, byte[] tlv);

    byte[] GetVersionAndSN();

    byte[] GetSign();

    boolean connect(DeviceDescription deviceDescription) throws InvalidParameterException,
            SecurityException, IOException;

    String inputAmount(int key_code, byte[] data);

    String inputText(int key_code, byte[] data, int min_len, int max_len, int timeOut);

    boolean showMessage(int action_type, byte[] data, boolean dead);

    byte[] GetRequestReport();

    int getPrintState() throws Exception;

    BtMenuItem startAMenuList(int key_code, List<BtMenuItem> menuList);

    void cancelCurrentCommand();

    void registCallback(ConnectCallback callback);

    void unRegistCallback(ConnectCallback callback);

    boolean disconnect();

    boolean isConnected();

    /**
     * OTA traffic is split into a command call and a data call that carries a bag index, each with
     * its own timeout.
     */
    byte[] sendOtaCmd(int cmd, byte[] tlv, int timeOut);

    byte[] sendOtaData(int bagIndex, byte[] data, int timeOut);

    public String getCipherText(int keycode, byte[] data);

    public String getCardNumber(int keycode, byte[] data);
}
