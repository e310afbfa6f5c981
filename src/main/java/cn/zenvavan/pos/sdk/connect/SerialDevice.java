/*
 * Describes a serial device with type "Serial", the string ConnectFactory matches. Name and
 * address are stored, but path and baud rate are not kept: their setters discard the argument, and
 * the getters return null and 0.
 */
package cn.zenvavan.pos.sdk.connect;

public class SerialDevice extends DeviceDescription{
	public SerialDevice() {
		deviceType = "Serial";
	}
	@Override
	public String getDeviceType() {
		return deviceType;
	}

	@Override
	public String getConnectName() {
		
		return connectName;
	}

	@Override
	public void setConnectName(String connectName) {
	 this.connectName =connectName;
	}

	@Override
	public String getConnectAddress() {
		return connectAddress;
	}

	@Override
	public void setConnectAddress(String connectAddress) {
		this.connectAddress = connectAddress;
	}

	@Override
	public String getConnectPath() {
		return null;
	}

	@Override
	public void setConnectPath(String connectPath) {
		
	}

	@Override
	public int getConnectBaudRate() {
		return 0;
	}

	@Override
	public void setConnectBaudRate(int connectBaudRate) {
	}
}
