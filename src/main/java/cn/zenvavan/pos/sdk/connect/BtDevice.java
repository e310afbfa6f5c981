/*
 * Describes a Bluetooth device. Its type string "Bluetooth" is the one ConnectFactory matches, and
 * ConnectBt reads its connect address. Only name and address are stored: the path and baud-rate
 * setters discard their values, and the getters return null and 0.
 */
package cn.zenvavan.pos.sdk.connect;

public class BtDevice extends DeviceDescription{
	public BtDevice() {
		deviceType ="Bluetooth";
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
			this.connectName = connectName;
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
