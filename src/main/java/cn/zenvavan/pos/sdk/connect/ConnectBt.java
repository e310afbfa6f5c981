/*
 * Bluetooth connection: it uses a BtDevice description and lazily creates a ConnDevice that
 * connects to the description's address.
 */
package cn.zenvavan.pos.sdk.connect;

public class ConnectBt extends Connect {
	public ConnectBt(){
		deviceDescription = new BtDevice();
	}
	@Override
	protected boolean connectDevice() {
		if(connDevice==null)
			connDevice =new ConnDevice();
		return connDevice.connectDevice(deviceDescription.getConnectAddress());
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

}
