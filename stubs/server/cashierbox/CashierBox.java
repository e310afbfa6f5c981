/*
 * Stand-in for the restaurant's cashier system (the "cashier box" on the restaurant's network that utils/TzxUtil and
 * activity/cashier/* talk to at "http://<ip>:<port>/"). Plain JDK HttpServer on 127.0.0.1: it answers the connection
 * check, keeps the orders it receives (each gets its own POS number) and the cancellations sent to it.
 */
package cashierbox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CashierBox {

	private static final String PATH = "/TzxEtWebService/TzxEtPosService/";

	/** Orders received, by their etsOrderNo. */
	public static final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	/** etsOrderNo of the orders cancelled. */
	public static final List<String> cancelled = new ArrayList<String>();

	private static HttpServer http;

	/** Starts the box on the given port (0 = a free one) and returns the port. */
	public static synchronized int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(PATH, CashierBox::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String call = ex.getRequestURI().getPath().substring(PATH.length());
		JsonObject in = "POST".equals(ex.getRequestMethod())
				? JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
				: new JsonObject();
		JsonObject out = new JsonObject();
		synchronized (CashierBox.class) {
			if ("tzxCheckCommunication".equals(call)) {
				out.addProperty("resultcode", 0);
				out.addProperty("resultdesc", "连接正常");
			} else if ("tzxCreateOrder".equals(call)) {
				String no = in.has("etsOrderNo") ? in.get("etsOrderNo").getAsString() : "";
				if (no.isEmpty()) {
					out.addProperty("resultcode", 2);
					out.addProperty("resultdesc", "订单数据不完整");
				} else if (orders.containsKey(no)) {
					out.addProperty("resultcode", 111);
					out.addProperty("resultdesc", "订单已存在");
				} else {
					orders.put(no, in);
					out.addProperty("resultcode", 0);
					out.addProperty("body", "POS" + (1000 + orders.size()));
					out.addProperty("resultdesc", "下单成功");
				}
			} else if ("tzxCancelOrderForId".equals(call)) {
				String no = in.has("etsOrderNo") ? in.get("etsOrderNo").getAsString() : "";
				boolean known = orders.containsKey(no);
				if (known) {
					cancelled.add(no);
				}
				out.addProperty("resultCode", known ? 0 : 1);
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Run alone: java cashierbox.CashierBox [port] */
	public static void main(String[] args) throws IOException {
		System.out.println("cashier box on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8081));
	}
}
