/*
 * Stand-in for com.printer.bluetooth.android.PrinterType of the Bluetooth receipt printer's vendor
 * SDK (not served by any registry): the printer models PrinterManager names.
 */
package com.printer.bluetooth.android;

public enum PrinterType {
	T9
}
