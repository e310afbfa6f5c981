/*
 * Bluetooth transport over an RFCOMM socket using the SPP service UUID. createConn connects to the
 * stored MAC address, takes the socket's streams into the inherited DeviceCom fields, marks the
 * link up and starts the receive thread. closeConn closes the streams and socket and records when
 * the link went down. The flags and timestamps mbConectOk, isCloseBlue, mlConnEnableTime and
 * mlConnDisableTime are state shared with DeviceCom. getState reports the bond state of the remote
 * device.
 */
package cn.zenvavan.pos.sdk.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;

import cn.zenvavan.pos.sdk.util.posReceived;

import java.io.IOException;
import java.util.UUID;

public class DeviceComBt extends DeviceCom {

    private BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
    protected BluetoothSocket mbsSocket = null;
    private BluetoothDevice device;
    protected posReceived posReceivedListener;

    /**
     * Each constructor stores the MAC address; the other two also keep a Context or a posReceived
     * listener.
     */
    public DeviceComBt(String address) {
        msMAC = address;
    }

    public DeviceComBt(String address, Context c) {
        msMAC = address;
        m_context = c;
    }

    public DeviceComBt(String address, posReceived c) {
        msMAC = address;
        posReceivedListener = c;
    }

    @SuppressLint("NewApi")
    @Override
    public final boolean createConn() {
        if (!mBT.isEnabled()) return false; // 系统是否开启蓝牙模块
        // An open link is closed before reconnecting, so its streams and socket are released
        // first.
        if (mbConectOk)
            closeConn(); // mbConectOk==true:正在连接
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(msMAC);
        UUID uuidSPP = UUID
                .fromString("00001101-0000-1000-8000-00805F9B34FB"); // 使用SPP服务
        try {
            if (SDK_VER >= 10)
                mbsSocket = device
                        .createInsecureRfcommSocketToServiceRecord(uuidSPP); // 在SDK2.3.3以上使用
            else mbsSocket = device.createRfcommSocketToServiceRecord(uuidSPP);
            mbsSocket.connect(); // 开启连接
            isCloseBlue = false;
            mosOut = mbsSocket.getOutputStream(); // 取得输出流
            misIn = mbsSocket.getInputStream(); // 取得输入流
            mbConectOk = true; // 标记连接状态
            mlConnEnableTime = System.currentTimeMillis(); // 记录连接时间
            // The receive thread starts only after misIn is assigned, so it has a stream to read
            // from.
            receiveThreads.start();
            SystemClock.sleep(200);
            return true;
        } catch (IOException e) {
            closeConn(); // 连接失败
            return false;
        } finally {
            // Runs on both outcomes, so even a failed attempt ends with the disable time cleared
            // to 0.
            mlConnDisableTime = 0x00L; // 解除忙碌状态
        }
    }

    @Override
    public boolean closeConn() {
        if (!mbConectOk)
            return false; // 不在连接中则不进行任何操作
        try {
            isCloseBlue = true;
            if (misIn != null)
                misIn.close(); // 释放输入流资源
            if (mosOut != null)
                mosOut.close(); // 释放输出流资源
            if (mbsSocket != null)
                mbsSocket.close(); // 释放资源
            mbConectOk = false; // 标记断开状态
            return true;
        } catch (IOException e) { // 关闭时引发异常将自动释放资源
            misIn = null;
            mosOut = null;
            mbsSocket = null;
            mbConectOk = false;
            return true;
        } finally {
            // The time is stamped only when a link was open, because the early return happens
            // before this try.
            mlConnDisableTime = System.currentTimeMillis();
        }
    }

    @Override
    public int getState() {
        // Relies on device having been set by an earlier createConn that got past the adapter
        // check.
        int bondstate = device.getBondState();
        int resoult;
        switch (bondstate) {
            case BluetoothDevice.BOND_NONE:
                resoult = 0;
                break;
            case BluetoothDevice.BOND_BONDING://正在配对
                resoult = 1;
                break;
            case BluetoothDevice.BOND_BONDED:
                resoult = 2;
                break;
            default:
                // Any other bond state maps to 111; for example, BOND_BONDED gives 2.
                resoult = 111;

        }
        return resoult;
    }


}
