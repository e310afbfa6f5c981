/*
 * Stand-in for the shop's network (Wi-Fi) receipt printer that PrinterManager reaches over a raw TCP socket
 * (ESC/POS bytes). A plain JDK socket server on this machine: it accepts the app's connections and keeps
 * every byte it is sent; the app's Wi-Fi printer setting points it at 127.0.0.1 and this port.
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NetworkPrinter {
	private final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	private NetworkPrinter() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "network-printer");
		t.setDaemon(true);
		t.start();
	}

	/** A printer listening on 127.0.0.1 at a free port. */
	public static NetworkPrinter start() throws IOException {
		return new NetworkPrinter();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> read(s), "network-printer-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * This stub only reads and never writes a byte back on the socket, while a real ESC/POS
	 * printer answers status requests such as DLE EOT with status bytes.
	 */
	private void read(Socket s) {
		try (InputStream in = s.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				synchronized (received) {
					received.write(buf, 0, n);
				}
			}
		} catch (IOException e) {
			// the app closed its socket
		}
	}

	/** Every byte received so far. */
	public byte[] getReceived() {
		synchronized (received) {
			return received.toByteArray();
		}
	}

	/** What was received, read as the GBK text a Chinese receipt printer prints. */
	public String getText() {
		return new String(getReceived(), Charset.forName("GBK"));
	}

	public void stop() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		NetworkPrinter p = start();
		System.out.println("network printer on 127.0.0.1:" + p.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
