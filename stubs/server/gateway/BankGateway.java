/*
 * Stand-in for the bank's mobile payment gateway that HttpPostUtil posts cupMobile XML to
 * (HttpPostUtil.ADD_URL). Plain JDK HTTP on 127.0.0.1. It moves no money: each answer is computed
 * from the request and declines it: A0 when the request carries no MAC, 51 (funds not taken) for
 * purchases, 91 (no issuer to ask) for everything else. The answer echoes submitTime and
 * accountNumber1 and numbers each transaction. Run alone: java gateway.BankGateway [port].
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankGateway {
	private final HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private int serial;

	public BankGateway(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Gateway/MobilePayment", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] out = answer(read(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	/** The URL to put in HttpPostUtil.ADD_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/Gateway/MobilePayment";
	}

	/** The request bodies received, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	synchronized String answer(String request) {
		requests.add(request);
		String type = find(request, "transaction type=['\"]([^'\"]+)['\"]");
		String code;
		if (find(request, "<mac>([^<]+)</mac>").isEmpty()) {
			code = "A0";
		} else if (type.startsWith("PurchaseAdvice")) {
			code = "51";
		} else {
			code = "91";
		}
		serial++;
		String tx = "<submitTime>" + find(request, "<submitTime>([^<]*)</submitTime>") + "</submitTime>"
				+ "<accountNumber1>" + find(request, "<accountNumber1>([^<]*)</accountNumber1>") + "</accountNumber1>"
				+ "<transSerialNumber>" + String.format("%012d", serial) + "</transSerialNumber>"
				+ "<responseCode>" + code + "</responseCode>";
		int mac = 0;
		for (byte b : tx.getBytes(StandardCharsets.UTF_8)) {
			mac = (mac * 31 + b) & 0x7fffffff;
		}
		return "<?xml version='1.0' encoding='UTF-8'?><cupMobile application='UPCards' version='1.01'>"
				+ "<transaction type='" + type.replace("APReq", "APRes") + "'>" + tx + "</transaction>"
				+ "<mac>" + String.format("%08X", mac) + "</mac></cupMobile>";
	}

	private static String find(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : "";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		BankGateway g = new BankGateway(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("bank gateway stand-in at " + g.url());
	}
}
