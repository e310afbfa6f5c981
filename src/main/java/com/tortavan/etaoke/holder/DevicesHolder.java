/*
 * Pairs a Bluetooth device with a status string so both can be kept as one list item; both fields
 * stay null until set.
 */
package com.tortavan.etaoke.holder;

import android.bluetooth.BluetoothDevice;

public class DevicesHolder {
	private BluetoothDevice device;
	private String statue;
	
	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}
}
