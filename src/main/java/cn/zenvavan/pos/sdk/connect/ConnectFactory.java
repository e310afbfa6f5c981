/*
 * Maps a type string to a new connection: "Bluetooth" gives ConnectBt and "Serial" gives
 * ConnectSerial.
 */
package cn.zenvavan.pos.sdk.connect;

public class ConnectFactory {
	private Connect connect;
	
	/**
	 * 创建实例 
	 */
	public Connect createConnect(String connectType){
		if(connectType.equals("Bluetooth")){
			connect = new ConnectBt();
		}
		else if(connectType.equals("Serial")){
			connect = new ConnectSerial();
		}
		
		// An unmatched type returns whatever this factory created last, or null if it has created
		// nothing yet.
		return connect;
	}
}
