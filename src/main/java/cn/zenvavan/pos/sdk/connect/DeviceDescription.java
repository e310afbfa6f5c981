/*
 * Plain holder for one connection's settings: WeiposImpl fills in the serial path and baud rate
 * before handing it to connect, and getDeviceAddr reads the address back from it. Type, name and
 * address are protected, so subclasses and classes in the same package can set them directly;
 * deviceType has no setter here. No value is checked, so an unset path stays null and an unset
 * baud rate stays 0.
 */
package cn.zenvavan.pos.sdk.connect;

/**
 * 设备描述：类型、名称、地址，以及串口的路径和波特率
 */
public class DeviceDescription {
	protected String deviceType;
	protected String connectName;
	protected String connectAddress;
	private String connectPath;
	private int connectBaudRate;

	public String getDeviceType() {
		return deviceType;
	}

	public String getConnectName() {
		return connectName;
	}

	public void setConnectName(String connectName) {
		this.connectName = connectName;
	}

	public String getConnectAddress() {
		return connectAddress;
	}

	public void setConnectAddress(String connectAddress) {
		this.connectAddress = connectAddress;
	}

	public String getConnectPath() {
		return connectPath;
	}

	public void setConnectPath(String connectPath) {
		this.connectPath = connectPath;
	}

	public int getConnectBaudRate() {
		return connectBaudRate;
	}

	public void setConnectBaudRate(int connectBaudRate) {
		this.connectBaudRate = connectBaudRate;
	}
}
