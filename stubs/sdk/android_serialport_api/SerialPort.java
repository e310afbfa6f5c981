/*
 * Stand-in for android_serialport_api.SerialPort, the POS terminal's serial port driver (a native
 * library not served by any registry). Its streams lead to the SimulatedTerminal at the device
 * path instead of a tty.
 */
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	private final SimulatedTerminal terminal;

	/**
	 * Ignores baudrate and flags, which the library's SerialPort passes to native open.
	 */
	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		terminal = SimulatedTerminal.at(device.getPath());
		terminal.open();
	}

	public InputStream getInputStream() {
		return terminal.getReplies();
	}

	public OutputStream getOutputStream() {
		return terminal.getCommands();
	}

	public void close() {
		terminal.close();
	}
}
