/*
 * Serial-port transport. createConn opens or reuses a SerialPort at the stored path and baud rate,
 * copies its streams into the inherited DeviceCom fields and marks the link up. closeConn closes
 * the streams and the port, then clears the cached port, so the next createConn opens a fresh one.
 * Connection flags and timestamps are state shared with DeviceCom.
 */
package cn.zenvavan.pos.sdk.connect;

import android.os.SystemClock;
import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class DeviceComSerial extends DeviceCom {

    /**
     * 连接对象
     */
    private SerialPort mbsSocket = null;
    /**
     * Cached by getSerialPort; once connected, mbsSocket refers to the same port.
     */
    private SerialPort serialPort = null;


    public DeviceComSerial(String address, int baud) {
        devicePath = address;
        this.baud = baud;
    }


    /**
     * The port is built once and cached until closeConn. Later calls ignore path and baudrate, so a changed path
     * needs a new instance. An empty path or baud -1 throws InvalidParameterException.
     */
    public SerialPort getSerialPort(String path, int baudrate) throws SecurityException, IOException, InvalidParameterException {
        if (serialPort == null) {
            /* Check parameters */
            if ( (path.length() == 0) || (baudrate == -1)) {
                throw new InvalidParameterException();
            }

            File pFile = new File(path);
            serialPort = new SerialPort(pFile, baudrate, 0);
        }
        return serialPort;
    }

    @Override
    public boolean createConn() throws InvalidParameterException, SecurityException, IOException {
        // Closing first also clears the cached port, so the reopen uses the current path and baud
        // rate.
        if (mbConectOk)
            closeConn();

        // Exceptions from opening the port reach the caller with the link still marked down.
        mbsSocket = getSerialPort(devicePath, baud);

        isCloseBlue = false;

        mosOut = mbsSocket.getOutputStream();
        misIn = mbsSocket.getInputStream();
        mbConectOk = true;
        mlConnEnableTime = System.currentTimeMillis();
        mlConnDisableTime = 0x00L;
        SystemClock.sleep(100);
        return true;
    }

    @Override
    public boolean closeConn() {
        if (mbConectOk) {
            try {
                isCloseBlue = true;
                if (misIn != null) misIn.close();
                if (mosOut != null) mosOut.close();
                if (mbsSocket != null) mbsSocket.close();
                mbConectOk = false;
                Log.d("Printer", "标记连接已被关闭");
            } catch (IOException e) {

            } finally {
                misIn = null;
                mosOut = null;
                mbsSocket = null;
                // Clearing the cache is what lets getSerialPort build a new port on the next
                // createConn.
                serialPort = null;
                mbConectOk = false;

                mlConnDisableTime = System.currentTimeMillis();
            }
        }
        SystemClock.sleep(100);
        // Gives true after a real close; with no open link it returns whatever isCloseBlue last
        // held, for example true again on a second close.
        return isCloseBlue;
    }

    @Override
    public int getState() {
        // Reports 0 for every serial link.
        return 0;

    }

}
