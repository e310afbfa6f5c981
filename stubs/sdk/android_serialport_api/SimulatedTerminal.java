/*
 * Stand-in for the POS terminal's hardware behind its serial port (printer, keypad, display, card
 * reader), reached through the SerialPort stand-in. A plain simulation: it takes each command
 * frame the SDK sends (02, 2 bytes, length(2), 00 05 FF 00 00 01 31, body length(2), TLVs, 03,
 * LRC), checks it and always answers with a frame of the same layout carrying 0000=FF, 0001=the
 * command, 0002=result (00 done, 01 nothing to answer with, e.g. no card or no key entry, 02 bad
 * frame) and that command's data. No cryptography: PIN blocks go out in clear (ISO format 0),
 * the MAC is an XOR fold.
 */
package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimulatedTerminal {
	private static final Charset GBK = Charset.forName("GBK");
	private static final Map<String, SimulatedTerminal> TERMINALS = new HashMap<String, SimulatedTerminal>();
	private static int made;

	/** The terminal wired to the serial device at path (one per path). */
	public static synchronized SimulatedTerminal at(String path) {
		SimulatedTerminal t = TERMINALS.get(path);
		if (t == null) {
			made++;
			t = new SimulatedTerminal(String.format("ZV%012d", made), String.format("%08d", made));
			TERMINALS.put(path, t);
		}
		return t;
	}

	private final String serialNumber;
	private final String firmware = "ZV-SIM-01";
	// provisioned like the serial number: the merchant it is set up for and its own terminal id
	private final String merchantCode = "102310058120001";
	private final String merchantName = "演示商户";
	private final String terminalId;
	private final StringBuilder paper = new StringBuilder();
	private final ArrayDeque<String> keypad = new ArrayDeque<String>();
	private final List<Integer> received = new ArrayList<Integer>();
	private String display = "";
	private boolean paperOut;
	private int cardType; // 0 none, 1 magnetic stripe, 2 IC chip
	private String track2;
	private byte[] pinBlock;
	private ReplyStream replies = new ReplyStream();
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

	private SimulatedTerminal(String serialNumber, String terminalId) {
		this.serialNumber = serialNumber;
		this.terminalId = terminalId;
	}

	// ---- what a person does at the terminal, and what it shows ----

	public synchronized String getSerialNumber() {
		return serialNumber;
	}

	/** Everything printed so far. */
	public synchronized String getPaper() {
		return paper.toString();
	}

	/** The last text shown on the display. */
	public synchronized String getDisplay() {
		return display;
	}

	/** The command codes received, in order. */
	public synchronized List<Integer> getReceived() {
		return new ArrayList<Integer>(received);
	}

	public synchronized void setPaperOut(boolean out) {
		paperOut = out;
	}

	/** Queues one key entry (amount like "12.34", text, or PIN digits) for the next prompt. */
	public synchronized void type(String entry) {
		keypad.add(entry);
	}

	/** Swipes a magnetic card (track 2 like "6222020000000001234=25121010000000000"). */
	public synchronized void swipe(String track2Data) {
		cardType = 1;
		track2 = track2Data;
	}

	/** Inserts a chip card. */
	public synchronized void insert(String track2Data) {
		cardType = 2;
		track2 = track2Data;
	}

	public synchronized void removeCard() {
		cardType = 0;
		track2 = null;
	}

	// ---- the serial link ----

	synchronized void open() {
		replies.close();
		replies = new ReplyStream();
		frame.reset();
	}

	synchronized void close() {
		replies.close();
	}

	synchronized InputStream getReplies() {
		return replies;
	}

	OutputStream getCommands() {
		return new OutputStream() {
			@Override
			public void write(int b) {
				receive((byte) b);
			}
		};
	}

	private synchronized void receive(byte b) {
		if (frame.size() == 0 && b != 0x02) {
			return;
		}
		frame.write(b);
		byte[] f = frame.toByteArray();
		if (f.length >= 5 && f.length == (((f[3] & 0xff) << 8) | (f[4] & 0xff)) + 7) {
			frame.reset();
			replies.add(answer(f));
		}
	}

	// ---- frames ----

	/** XOR of all bytes from STX through ETX. */
	static byte lrc(byte[] f, int len) {
		byte x = 0;
		for (int i = 0; i < len; i++) {
			x ^= f[i];
		}
		return x;
	}

	/** The TLVs of a frame's body (tag as int, value), in order; stops at a truncated item. */
	static Map<Integer, byte[]> tlvs(byte[] f) {
		Map<Integer, byte[]> m = new LinkedHashMap<Integer, byte[]>();
		int end = Math.min(14 + (((f[12] & 0xff) << 8) | (f[13] & 0xff)), f.length - 2);
		int i = 14;
		while (i + 4 <= end) {
			int tag = ((f[i] & 0xff) << 8) | (f[i + 1] & 0xff);
			int len = ((f[i + 2] & 0xff) << 8) | (f[i + 3] & 0xff);
			if (i + 4 + len > end) {
				break;
			}
			byte[] v = new byte[len];
			System.arraycopy(f, i + 4, v, 0, len);
			m.put(tag, v);
			i += 4 + len;
		}
		return m;
	}

	/** Builds a reply frame: header, 0000=FF, 0001=cmd, 0002=result, then the given TLVs. */
	static byte[] reply(int cmd, int result, Map<Integer, byte[]> data) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		putTlv(body, 0x0000, new byte[] { (byte) 0xFF });
		putTlv(body, 0x0001, new byte[] { (byte) cmd });
		putTlv(body, 0x0002, new byte[] { (byte) result });
		for (Map.Entry<Integer, byte[]> e : data.entrySet()) {
			putTlv(body, e.getKey(), e.getValue());
		}
		byte[] b = body.toByteArray();
		int len = b.length + 9;
		byte[] f = new byte[len + 7];
		byte[] head = { 0x02, 0x00, 0x02, (byte) (len >> 8), (byte) len, 0x00, 0x05, (byte) 0xFF, 0x00, 0x00, 0x01,
				0x31, (byte) (b.length >> 8), (byte) b.length };
		System.arraycopy(head, 0, f, 0, 14);
		System.arraycopy(b, 0, f, 14, b.length);
		f[f.length - 2] = 0x03;
		f[f.length - 1] = lrc(f, f.length - 1);
		return f;
	}

	private static void putTlv(ByteArrayOutputStream out, int tag, byte[] v) {
		out.write(tag >> 8);
		out.write(tag);
		out.write(v.length >> 8);
		out.write(v.length);
		out.write(v, 0, v.length);
	}

	private byte[] answer(byte[] f) {
		int n = f.length;
		if (f[n - 2] != 0x03 || lrc(f, n - 1) != f[n - 1] || n < 16) {
			return reply(0, 2, new LinkedHashMap<Integer, byte[]>());
		}
		Map<Integer, byte[]> req = tlvs(f);
		byte[] c = req.get(0x0001);
		int cmd = c != null && c.length > 0 ? c[0] & 0xff : 0;
		received.add(cmd);
		Map<Integer, byte[]> out = new LinkedHashMap<Integer, byte[]>();
		int result = 0;
		byte[] tip = req.get(0x0005);
		if (tip != null) {
			display = new String(tip, GBK);
		}
		switch (cmd) {
		case 0x01: // device parameters
			out.put(0xBF05, bcd(merchantCode));
			out.put(0xBF06, bcd(terminalId));
			out.put(0xBF07, (firmware + serialNumber).getBytes());
			out.put(0xBF0E, bcd(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
			out.put(0xBF13, merchantName.getBytes(GBK));
			break;
		case 0x10: // PIN entry
			if (keypad.isEmpty() || track2 == null) {
				result = 1;
			} else {
				pinBlock = pinBlock(keypad.poll(), pan());
				out.put(0xBF04, pinBlock);
			}
			break;
		case 0x11: // read a card
			if (cardType == 0) {
				result = 1;
			} else {
				out.put(0xFF0B, new byte[] { (byte) cardType });
				if (cardType == 1) {
					out.put(0xBF02, bcd(track2.replace('=', 'D')));
					out.put(0xBF14, bcd(pan()));
				}
			}
			break;
		case 0x13: // show a message
			break;
		case 0x14: // data security: fields asked for in BF10 come back in BF11
			out.put(0xBF11, secureFields(req.get(0xBF10)));
			break;
		case 0x15: // printer state
			out.put(0xBF15, new byte[] { 0x00, (byte) (paperOut ? 1 : 0) });
			break;
		case 0x16: // print
			byte[] text = req.get(0xBF12);
			if (!paperOut && text != null) {
				paper.append(new String(text, GBK));
			}
			out.put(0xBF15, new byte[] { 0x00, (byte) (paperOut ? 1 : 0) });
			break;
		case 0x17: // text entry
			if (keypad.isEmpty()) {
				result = 1;
			} else {
				out.put(0xBF11, keypad.poll().getBytes());
			}
			break;
		case 0x18: // amount entry, in fen as 12 BCD digits
			if (keypad.isEmpty()) {
				result = 1;
			} else {
				long fen = Math.round(Double.parseDouble(keypad.poll()) * 100);
				out.put(0xBF1B, bcd(String.format("%012d", fen)));
			}
			break;
		case 0x52: // EMV: start a trade on the chip card
			if (cardType != 2) {
				result = 1;
			} else {
				byte[] type = req.get(0xFF04);
				byte[] force = req.get(0xFF05);
				out.put(0xBF02, bcd(track2.replace('=', 'D')));
				if (!keypad.isEmpty()) {
					pinBlock = pinBlock(keypad.poll(), pan());
					out.put(0xBF04, pinBlock);
				}
				out.put(0xFF0D, new byte[] { 0x01 });
				out.put(0xFF07, field55(type == null ? 0 : type[0]));
				out.put(0xBF14, bcd(pan()));
				// 01: the card asks to go online (forced), 00: approved offline
				out.put(0xFF06, new byte[] { (byte) (force != null && force.length > 0 && force[0] == 1 ? 1 : 0) });
			}
			break;
		case 0xDE: // version and serial number
			out.put(0xBF07, (firmware + serialNumber).getBytes());
			break;
		default: // commands with nothing to return
			break;
		}
		return reply(cmd, result, out);
	}

	private String pan() {
		int eq = track2.indexOf('=');
		return eq < 0 ? track2 : track2.substring(0, eq);
	}

	/** Packs hex digits two to a byte, padding an odd count with F. */
	static byte[] bcd(String digits) {
		if (digits.length() % 2 == 1) {
			digits = digits + "F";
		}
		byte[] b = new byte[digits.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** ISO 9564 format 0 PIN block: 0, length, PIN, F padding, XOR 0000 + 12 PAN digits before the check digit. */
	static byte[] pinBlock(String pin, String pan) {
		StringBuilder p = new StringBuilder("0" + Integer.toHexString(pin.length()) + pin);
		while (p.length() < 16) {
			p.append('F');
		}
		String a = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		byte[] pb = bcd(p.toString());
		byte[] ab = bcd(a);
		for (int i = 0; i < 8; i++) {
			pb[i] ^= ab[i];
		}
		return pb;
	}

	/** Field 55: 9C trade type, 5A PAN, 5F34 card sequence, 9F02 amount (none here). */
	private byte[] field55(byte tradeType) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] p = bcd(pan());
		o.write(0x9C);
		o.write(1);
		o.write(tradeType);
		o.write(0x5A);
		o.write(p.length);
		o.write(p, 0, p.length);
		o.write(0x5F);
		o.write(0x34);
		o.write(1);
		o.write(1);
		return o.toByteArray();
	}

	/**
	 * The request lists items of tag(1) length(1) value; the low 6 bits of the tag name the field.
	 * A value given is echoed; an empty one is filled from the card: 11 account number, 12 PIN
	 * block, 16 track 2, 18 the terminal's chip serial, 22 card number, 23 field 55. Fields 21 (a fresh session
	 * key) and 25 (MAC over the fields) are always added. Each answer item is tag(1) length(2) value.
	 */
	private byte[] secureFields(byte[] src) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int i = 0;
		while (src != null && i + 2 <= src.length) {
			int field = src[i] & 0x3F;
			int len = Math.min(src[i + 1] & 0xff, src.length - i - 2);
			byte[] v = new byte[len];
			System.arraycopy(src, i + 2, v, 0, len);
			i += 2 + len;
			if (len == 0 && track2 != null) {
				switch (field) {
				case 11:
				case 22:
					v = bcd(pan());
					break;
				case 12:
					v = pinBlock == null ? new byte[0] : pinBlock;
					break;
				case 16:
					v = bcd(track2.replace('=', 'D'));
					break;
				case 18:
					v = serialNumber.getBytes();
					break;
				case 23:
					v = cardType == 2 ? field55((byte) 0) : new byte[0];
					break;
				default:
					break;
				}
			}
			putField(o, field, v);
		}
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		putField(o, 21, key);
		byte[] mac = new byte[8];
		byte[] all = o.toByteArray();
		for (int k = 0; k < all.length; k++) {
			mac[k % 8] ^= all[k];
		}
		putField(o, 25, mac);
		return o.toByteArray();
	}

	private static void putField(ByteArrayOutputStream o, int field, byte[] v) {
		o.write(field);
		o.write(v.length >> 8);
		o.write(v.length);
		o.write(v, 0, v.length);
	}

	/** Reply bytes, read in order; read blocks until a reply arrives or the port is closed. */
	private static class ReplyStream extends InputStream {
		private final ArrayDeque<Byte> bytes = new ArrayDeque<Byte>();
		private boolean closed;

		synchronized void add(byte[] b) {
			for (byte x : b) {
				bytes.add(x);
			}
			notifyAll();
		}

		@Override
		public synchronized int read() {
			while (bytes.isEmpty() && !closed) {
				try {
					wait();
				} catch (InterruptedException e) {
					return -1;
				}
			}
			return bytes.isEmpty() ? -1 : bytes.poll() & 0xff;
		}

		@Override
		public synchronized void close() {
			closed = true;
			notifyAll();
		}
	}
}
