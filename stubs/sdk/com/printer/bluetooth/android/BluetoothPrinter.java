/*
 * Stand-in for com.printer.bluetooth.android.BluetoothPrinter of the Bluetooth receipt printer's
 * vendor SDK (not served by any registry). A plain simulated printer: it keeps what is printed
 * (getPrinted) and reports its link to the handler as PrinterManager's callers read it: 100
 * connecting, then 101 connected or 102 failed (no valid Bluetooth address); 103 once closed.
 */
package com.printer.bluetooth.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

public class BluetoothPrinter {
	private static BluetoothPrinter last;

	private final String address;
	private final StringBuilder printed = new StringBuilder();
	private Handler handler;
	private PrinterType type;
	private String encoding;
	private boolean connected;

	public BluetoothPrinter(BluetoothDevice device) {
		this(device == null ? null : device.getAddress(), 0);
	}

	public BluetoothPrinter(String address, int port) {
		this.address = address;
	}

	/** The printer most recently opened. */
	public static BluetoothPrinter getLast() {
		return last;
	}

	public void setCurrentPrintType(PrinterType type) {
		this.type = type;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void openConnection() {
		last = this;
		handler.sendEmptyMessage(100);
		connected = address != null && BluetoothAdapter.checkBluetoothAddress(address);
		handler.sendEmptyMessage(connected ? 101 : 102);
	}

	public void closeConnection() {
		if (connected) {
			connected = false;
			handler.sendEmptyMessage(103);
		}
	}

	public void init() {
	}

	public void setPrintModel(boolean bold, boolean doubleHeight, boolean doubleWidth, boolean underline) {
	}

	public void setPrinter(int command, int value) {
	}

	public void setCharacterMultiple(int width, int height) {
	}

	public void printText(String text) {
		if (connected) {
			printed.append(text);
		}
	}

	public void cutPaper() {
	}

	/** Everything printed while connected. */
	public String getPrinted() {
		return printed.toString();
	}
}
