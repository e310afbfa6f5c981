/*
 * Helps set up Bluetooth for an app. startBlue registers the caller's receiver for discovery,
 * bonding, scan-mode, adapter-state, pairing and disconnect broadcasts, plus the "android.F2"
 * action, and stopBlue unregisters that same receiver. Device connection goes through a single
 * ConnDevice that connectDevice and getDevice create on first use and then reuse.
 */
package cn.zenvavan.pos.sdk.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import cn.zenvavan.pos.sdk.connect.ConnDevice;

public class Blue {
	
	/**
	 * Static, so each new Blue overwrites the context seen by all instances.
	 */
	public static Context mContext;
	public ConnDevice connectDevice;
	
	public Blue(Context context){
		mContext = context;
	}
	
	public void startBlue(Context context, BroadcastReceiver mReceiver)
	{
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction("android.F2");
		context.registerReceiver(mReceiver, intent);
		
	}
	
	
	public void startBlue_v1()
	{
	}
	
	
	/**
	 * Returns the receiver's abort-broadcast flag; context is not used.
	 */
	public boolean isInitOk(Context context, BroadcastReceiver mReceiver)
	{
	    boolean bOk = mReceiver.getAbortBroadcast();
		return bOk;
	}
	
	
	public void stopBlue(Context context,BroadcastReceiver mReceiver)
	{
		// Android throws IllegalArgumentException if the receiver is not currently registered, so
		// this must follow a matching startBlue.
		context.unregisterReceiver(mReceiver);
	}
	
	
	public void stopBlue_v1()
	{
	}
	
	
	public boolean connectDevice(String address,Context context)
	{
		if (connectDevice == null)
			connectDevice = new ConnDevice();
		return connectDevice.connectDevice(address, context);
	}
	
	
	public ConnDevice getDevice()
	{
		if (this.connectDevice == null){
			this.connectDevice = new ConnDevice();
			return connectDevice;
		} else {
			return this.connectDevice;
		}
	}
	/**
	 * Unlike getDevice, this does not create a ConnDevice and returns null until connectDevice or
	 * getDevice has made one.
	 */
	public ConnDevice getDevice_v1()
	{
		return connectDevice;		
	}
}
