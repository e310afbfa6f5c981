/*
 * Base class for a byte-stream link to the terminal: subclasses open the connection in createConn
 * and set mosOut and misIn, and this class writes raw bytes and reads back one framed reply at a
 * time. SendData flushes after every write, and ReceiveData_StopFlg blocks until a whole frame has
 * arrived or the stream ends. Both streams are dereferenced directly, so createConn must have
 * succeeded before either method is called.
 */
package cn.zenvavan.pos.sdk.connect;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * 通信端口：子类建立连接并给出输入输出流，这里收发整帧。
 * 帧：02 握手 包头 长度(2) ... 03 LRC，长度之后还有 长度+2 个字节。
 */
public abstract class DeviceCom {
	protected String msMAC;
	protected String devicePath;
	protected Context m_context;
	protected int baud;
	protected boolean mbConectOk = false;
	protected boolean isCloseBlue = false;
	protected OutputStream mosOut;
	protected InputStream misIn;
	protected long mlConnEnableTime;
	protected long mlConnDisableTime;
	protected int SDK_VER = Build.VERSION.SDK_INT;
	/** 接收线程，连接建立后启动；应答由 ReceiveData_StopFlg 读取 */
	protected Thread receiveThreads = new Thread();

	public abstract boolean createConn() throws InvalidParameterException, SecurityException, IOException;

	public abstract boolean closeConn();

	public abstract int getState();

	public boolean isConnect() {
		return mbConectOk;
	}

	/**
	 * @return 发送的字节数，失败返回 -1
	 */
	public int SendData(byte[] data) {
		try {
			mosOut.write(data);
			mosOut.flush();
			return data.length;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 读取一帧应答：先读 5 字节帧头，再按其中的长度读余下的 长度+2 字节
	 * @return 整帧，端口关闭或出错时返回 null
	 */
	public byte[] ReceiveData_StopFlg() {
		try {
			byte[] head = new byte[5];
			if (!readFully(head, 0, 5)) {
				return null;
			}
			// The length is big-endian in bytes 3 and 4; for example 0x00 0x0A gives 10, so the
			// frame is 5 head bytes plus 10 data bytes plus the 2 trailing bytes, 17 in total.
			int len = ((head[3] & 0xff) << 8) | (head[4] & 0xff);
			byte[] frame = new byte[len + 7];
			System.arraycopy(head, 0, frame, 0, 5);
			// Reads straight into the frame after the copied head, so a stream that ends midway
			// returns null rather than a partial frame.
			if (!readFully(frame, 5, len + 2)) {
				return null;
			}
			return frame;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loops because a single read may return fewer bytes than asked for; returns false if the
	 * stream ends first, leaving buf only partly filled.
	 */
	private boolean readFully(byte[] buf, int off, int len) throws IOException {
		while (len > 0) {
			int n = misIn.read(buf, off, len);
			if (n < 0) {
				return false;
			}
			off += n;
			len -= n;
		}
		return true;
	}
}
