/*
 * Serial-port connection that uses a SerialDevice description. It lazily creates a ConnDevice and
 * opens it with the description's path and baud rate. Menu lists are not supported on this link,
 * and startAMenuList returns null.
 */
package cn.zenvavan.pos.sdk.connect;

import cn.zenvavan.pos.sdk.util.BtMenuItem;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ConnectSerial extends Connect {
	String TRADE_MONEY_TYPE = "156";

	String SUPPLIER_NAME;

	String SUPPLIER_CODE;

	String TERMINAL_CODE;

	String INDENT_NUMBER;

	String TRADE_MONEY;

	byte[] cd;

	int ll;

	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	public ConnectSerial() {
		deviceDescription = new SerialDevice();
	}

	@Override
	protected boolean connectDevice() throws InvalidParameterException,
			SecurityException, IOException {
		// The ConnDevice is created once and reused on later connects.
		if (connDevice == null)
			connDevice = new ConnDevice();
		return connDevice.connectDevice(deviceDescription.getConnectPath(),
				deviceDescription.getConnectBaudRate());
	}

	@Override
	protected boolean disconnectDevice() {
		return connDevice.disconnectDevice();
	}

	@Override
	protected boolean isConnectDevice() {
		// Reports not connected while no ConnDevice exists yet.
		return connDevice==null?false:connDevice.isDeviceConnected();
	}

	@Override
	public BtMenuItem startAMenuList(int key_code, List<BtMenuItem> menuList) {
		return null;
	}

}
