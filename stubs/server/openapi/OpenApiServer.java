/*
 * Stand-in for the app's open-API server (the backend under URLManager.OPEN_API_URL_PRE).
 * Plain JDK HttpServer, state in memory, seeded from stubs/server/openapi/seed.json. Every answer is computed
 * from that state and the request. Tests start it in-process with start(); main() runs it on its own.
 * This file: the frame (routing, params, envelopes, tokens, images); the endpoints are in the *Api files.
 */
package openapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class OpenApiServer {

	/** Path prefix of the API, as in URLManager.OPEN_API_URL_PRE. */
	static final String PREFIX = "/v1/api";
	/** Tokens are accepted this long (the app deems them old after 10 days and refreshes). */
	static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;

	private static OpenApiServer current;

	interface Route {
		Object handle(Req r) throws Exception;
	}

	/** A request: method, path, params (query, form or JSON body), headers. */
	class Req {
		String method;
		String path;
		Map<String, String> params = new HashMap<String, String>();
		HttpExchange ex;

		String param(String key) {
			return params.get(key);
		}

		int intParam(String key, int def) {
			String v = params.get(key);
			return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
		}

		/** The supplier of the Bearer token; an unknown or expired token ends the request with 401. */
		JsonObject supplier() {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String tok = auth == null ? "" : auth.substring(auth.indexOf(' ') + 1);
			JsonObject t = tokens.get(tok);
			if (t == null || t.get("expires").getAsLong() < System.currentTimeMillis()) {
				JsonObject e = new JsonObject();
				e.addProperty("code", 401);
				e.addProperty("msg", "invalid_token:登录已失效，请重新登录");
				throw new Reply(401, e);
			}
			return supplierById(t.get("supplier_id").getAsInt());
		}
	}

	/** Thrown to answer at once with a status and body. */
	static class Reply extends RuntimeException {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			super(null, null, false, false);
			this.status = status;
			this.body = body;
		}
	}

	final JsonObject db;
	final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
	final Map<String, Route> routes = new HashMap<String, Route>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private HttpServer http;
	String base;

	OpenApiServer(JsonObject seed) {
		db = seed;
		AccountApi.register(this);
		StoreApi.register(this);
		OrderApi.register(this);
		ShopApi.register(this);
		PayApi.register(this);
		MenuApi.register(this);
		ProfileApi.register(this);
		StaffApi.register(this);
		TzxApi.register(this);
	}

	/** Starts a fresh server (state from the seed file) on a free port; returns the base URL for OPEN_API_URL_PRE. */
	public static String start() throws IOException {
		return start(0);
	}

	public static synchronized String start(int port) throws IOException {
		stop();
		File seed = new File(System.getProperty("openapi.seed", "stubs/server/openapi/seed.json"));
		OpenApiServer s = new OpenApiServer(JsonParser.parseString(
				new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
		current = s;
		return s.base + PREFIX;
	}

	public static synchronized void stop() {
		if (current != null) {
			current.http.stop(0);
			current = null;
		}
	}

	/** The running server's state (the seed as changed by requests), for tests that set up a case. */
	public static JsonObject state() {
		return current.db;
	}

	/** A token for a stored account, as /OAuth2/token answers it, for tests that start logged in. */
	public static JsonObject tokenFor(String mobile) {
		synchronized (current) {
			return current.issueToken(current.supplierByMobile(mobile));
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("openapi.port", 0);
		System.out.println("open API stand-in at " + start(port));
	}

	/** Registers a route, e.g. on("GET /query/cuisines", ...). Numeric path segments match "{sid}". */
	void on(String methodAndPath, Route route) {
		routes.put(methodAndPath, route);
	}

	private void serve(HttpExchange ex) throws IOException {
		int status;
		Object body;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getRawPath();
			Req r = new Req();
			r.ex = ex;
			r.method = ex.getRequestMethod();
			if (path.startsWith("/img/") || path.startsWith("/files/")) {
				body = image(path);
				status = 200;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
			} else {
				r.path = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
				params(r);
				Route route = routes.get(r.method + " " + r.path.replaceAll("/\\d+(?=/|$)", "/{sid}"));
				if (route == null) {
					throw new Reply(404, err("not_found:" + r.method + " " + r.path));
				}
				synchronized (this) {
					body = route.handle(r);
				}
				status = 200;
			}
		} catch (Reply reply) {
			status = reply.status;
			body = reply.body;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = err("server_error:" + e);
		}
		byte[] out = body instanceof byte[] ? (byte[]) body
				: new Gson().toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Reads the params the way HttpEngine sends them: query string, form body, JSON body or multipart upload. */
	private void params(Req r) throws IOException {
		parseForm(r.params, r.ex.getRequestURI().getRawQuery());
		InputStream in = r.ex.getRequestBody();
		byte[] body = in.readAllBytes();
		String ct = r.ex.getRequestHeaders().getFirst("Content-type");
		ct = ct == null ? "" : ct.toLowerCase();
		if (ct.startsWith("application/json")) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
					.getAsJsonObject().entrySet()) {
				r.params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
			}
		} else if (ct.startsWith("multipart/form-data")) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
			int end = text.lastIndexOf("\r\n--");
			String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
			files.put("/files/" + name, java.util.Arrays.copyOfRange(body, start, end));
			r.params.put("file", base + "/files/" + name);
		} else {
			parseForm(r.params, new String(body, StandardCharsets.UTF_8));
		}
	}

	private static void parseForm(Map<String, String> into, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** An uploaded file, or a small PNG drawn for /img/<name>.png in a colour taken from the name. */
	private byte[] image(String path) throws IOException {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		if (!path.startsWith("/img/")) {
			throw new Reply(404, err("not_found:" + path));
		}
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(path.hashCode() & 0xffffff);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, (x < 2 || y < 2 || x > 13 || y > 13) ? 0xffffff : c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Absolute URL of a served image, e.g. img("platform_web") */
	String img(String name) {
		return base + "/img/" + name + ".png";
	}

	// ---- state helpers ----

	JsonObject supplierById(int id) {
		return find(db, "suppliers", "supplier_id", id);
	}

	JsonObject supplierByMobile(String mobile) {
		return find(db, "suppliers", "mobile", mobile);
	}

	/** The first object of owner[arrayKey] whose field equals value (compared as text), or null. */
	static JsonObject find(JsonObject owner, String arrayKey, String field, Object value) {
		for (JsonElement e : arr(owner, arrayKey)) {
			if (e.getAsJsonObject().get(field).getAsString().equals(String.valueOf(value))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Issues an access/refresh token pair for a supplier, as the token endpoint answers it. */
	JsonObject issueToken(JsonObject supplier) {
		JsonObject t = new JsonObject();
		t.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
		t.addProperty("token_type", "Bearer");
		t.addProperty("expires_in", TOKEN_LIFE_MS / 1000);
		t.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		t.addProperty("supplier_id", supplier.get("supplier_id").getAsInt());
		JsonObject held = t.deepCopy();
		held.addProperty("expires", System.currentTimeMillis() + TOKEN_LIFE_MS);
		tokens.put(t.get("access_token").getAsString(), held);
		return t;
	}

	static JsonArray arr(JsonObject o, String key) {
		if (!o.has(key)) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** yyyy-MM-dd of a unix time in seconds */
	static String day(long unixSeconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(unixSeconds * 1000));
	}

	// ---- envelopes ----

	/** {"result":true} */
	static JsonObject resultOk() {
		JsonObject o = new JsonObject();
		o.addProperty("result", true);
		return o;
	}

	/** {"result":false,"msg":text} */
	static JsonObject resultFail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", false);
		o.addProperty("msg", msg);
		return o;
	}

	/** {"status_code":1,"status_message":"ok"} */
	static JsonObject statusOk() {
		JsonObject o = new JsonObject();
		o.addProperty("status_code", 1);
		o.addProperty("status_message", "ok");
		return o;
	}

	/** statusOk envelope with data */
	static JsonObject statusOk(JsonElement data) {
		JsonObject o = statusOk();
		o.add("data", data);
		return o;
	}

	/** {"status_code":0,"status_message":text} */
	static JsonObject statusFail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status_code", 0);
		o.addProperty("status_message", msg);
		return o;
	}

	/** {"result_code":0} */
	static JsonObject resultCodeOk() {
		JsonObject o = new JsonObject();
		o.addProperty("result_code", 0);
		return o;
	}

	/** {"code":20000,"msg":text} as an error body */
	static JsonObject err(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 20000);
		o.addProperty("msg", msg);
		return o;
	}
}
