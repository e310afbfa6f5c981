/*
 * Stand-in for the app's open-API server: QR payments and receipt records, legacy pay orders
 * and group-buy coupons. A payment the server creates waits (pay_status 2) until the payer pays it; nobody
 * pays here, so tests mark it paid (pay_status 1) in the state ("receipts" of the supplier). A paid dine-in payment
 * marks its order paid. Coupons are bought elsewhere: they are seeded ("coupons"), and verifying one uses it.
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Routes registered on the given server read and change JSON arrays inside the supplier object
 * that r.supplier() returns. The create route adds a receipt with pay_status 2 and a random
 * 16-character id. The status routes stamp pay_time once pay_status is 1 and mark the linked
 * inside order paid. The list and total routes go through paid() and paidAt(), so a receipt counts
 * only after it is marked 1. checkCoupons finds the supplier from supplier_id instead of
 * r.supplier(). A successful check writes used, date and branch into the stored coupon, which
 * getCouponList then shows.
 */
class PayApi {

	static void register(final OpenApiServer s) {
		// pay_type 1 Alipay, 2 WeChat; CreatePayForDine also names the dine-in order it pays.
		OpenApiServer.Route create = r -> {
			JsonObject sup = r.supplier();
			double amount;
			try {
				amount = Double.parseDouble(r.param("pay_amount"));
			} catch (RuntimeException e) {
				amount = 0;
			}
			int type = r.intParam("pay_type", 0);
			JsonObject dine = r.param("dine_ordernumber") == null ? null
					: OpenApiServer.find(sup, "inside_orders", "order_number", r.param("dine_ordernumber"));
			if (amount <= 0 || (type != 1 && type != 2)) {
				return OpenApiServer.statusFail("金额或支付方式有误");
			}
			if (r.param("dine_ordernumber") != null && (dine == null || dine.get("is_paid").getAsBoolean())) {
				return OpenApiServer.statusFail("订单不存在或已支付");
			}
			JsonObject p = new JsonObject();
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			p.addProperty("order_id", id);
			p.addProperty("trade_id", "T" + id);
			p.addProperty("amount", amount);
			p.addProperty("type", type);
			p.addProperty("pay_url", s.base + "/pay/" + id);
			JsonObject held = p.deepCopy();
			held.addProperty("pay_status", 2);
			held.addProperty("order_time", System.currentTimeMillis() / 1000);
			held.addProperty("pay_time", 0);
			held.addProperty("is_read", false);
			if (dine != null) {
				held.add("dine_ordernumber", dine.get("order_number"));
				held.add("table_no", dine.get("table_no"));
				held.add("user_name", dine.get("contact_name"));
				held.add("mobile", dine.get("contact_number"));
			}
			OpenApiServer.arr(sup, "receipts").add(held);
			return OpenApiServer.statusOk(p);
		};
		s.on("POST /JwkPayment/generatePayInfo", create);
		s.on("POST /JwkPayment/CreatePayForDine", create);

		OpenApiServer.Route status = r -> {
			JsonObject sup = r.supplier(), p = OpenApiServer.find(sup, "receipts", "order_id", r.param("order_id"));
			if (p == null) {
				return OpenApiServer.statusFail("支付单不存在");
			}
			int st = p.get("pay_status").getAsInt();
			if (st == 1 && p.get("pay_time").getAsLong() == 0) {
				p.addProperty("pay_time", System.currentTimeMillis() / 1000);
			}
			JsonObject dine = p.has("dine_ordernumber")
					? OpenApiServer.find(sup, "inside_orders", "order_number", p.get("dine_ordernumber").getAsString()) : null;
			if (st == 1 && dine != null && !dine.get("is_paid").getAsBoolean()) {
				boolean ali = p.get("type").getAsInt() == 1;
				dine.addProperty("is_paid", true);
				dine.addProperty("paymentmethod_id", ali ? 12 : 10);
				dine.addProperty("paymentmethod_name", ali ? "支付宝" : "微信支付");
			}
			JsonObject d = new JsonObject();
			d.addProperty("pay_status", st);
			return OpenApiServer.statusOk(d);
		};
		s.on("POST /JwkPayment/getOrderPayStatus", status);
		s.on("POST /JwkPayment/getDineOrderPayStatus", status);

		s.on("POST /JwkPayment/getReceiptDetail", r -> {
			JsonObject p = OpenApiServer.find(r.supplier(), "receipts", "order_id", r.param("order_id"));
			if (p == null) {
				return OpenApiServer.statusFail("收款记录不存在");
			}
			JsonObject d = receipt(p);
			p.addProperty("is_read", true);
			return OpenApiServer.statusOk(d);
		});

		// Paid receipts, newest first: payment_id 0 = all ways, receipt_type 0 all, 1 today, 2 this month; key searches.
		s.on("POST /JwkPayment/getReceiptRecord", r -> {
			JsonObject sup = r.supplier();
			String day = OpenApiServer.today(), kw = r.param("key") == null ? "" : r.param("key").trim();
			List<JsonObject> list = new ArrayList<JsonObject>();
			StringBuilder unread = new StringBuilder();
			for (JsonObject p : paid(sup, r.intParam("payment_id", 0))) {
				String when = OpenApiServer.day(paidAt(p));
				boolean hit = r.intParam("receipt_type", 0) == 1 ? when.equals(day)
						: r.intParam("receipt_type", 0) != 2 || when.startsWith(day.substring(0, 7));
				if (hit && !kw.isEmpty()) {
					hit = false;
					for (String k : new String[] { "order_id", "trade_id", "mobile", "table_no", "user_name" }) {
						hit |= p.has(k) && p.get(k).getAsString().contains(kw);
					}
				}
				if (hit) {
					list.add(receipt(p));
				}
				if (!p.get("is_read").getAsBoolean()) {
					unread.append(unread.length() == 0 ? "" : ",").append(p.get("order_id").getAsString());
				}
			}
			list.sort((a, b) -> Long.compare(paidAt(b), paidAt(a)));
			JsonArray rows = new JsonArray();
			for (JsonObject o : OrderApi.page(r, list)) {
				rows.add(o);
			}
			JsonObject o = OpenApiServer.statusOk();
			o.add("receipt_list", rows);
			o.addProperty("push_unhandle_orders", unread.toString());
			return o;
		});

		s.on("POST /JwkPayment/getReceiptAmount", r -> {
			String day = OpenApiServer.today();
			double today = 0, month = 0, total = 0;
			for (JsonObject p : paid(r.supplier(), r.intParam("payment_id", 0))) {
				String when = OpenApiServer.day(paidAt(p));
				double a = p.get("amount").getAsDouble();
				today += when.equals(day) ? a : 0;
				month += when.startsWith(day.substring(0, 7)) ? a : 0;
				total += a;
			}
			JsonObject d = new JsonObject();
			d.addProperty("today_amount", OrderApi.round(today));
			d.addProperty("month_amount", OrderApi.round(month));
			d.addProperty("total_amount", OrderApi.round(total));
			return OpenApiServer.statusOk(d);
		});

		// Scan collection (way 18): the merchant scans the code a customer's wallet shows for a payment made there
		// (held in "scan_payments"); a verified payment becomes a paid receipt. The param name "qrcode" is a guess.
		s.on("POST /Haosou360/verifyQRCodeInfo", r -> {
			JsonObject sup = r.supplier(), w = OpenApiServer.find(sup, "scan_payments", "qrcode", r.param("qrcode"));
			if (w == null || OpenApiServer.find(sup, "receipts", "order_id", w.get("order_id").getAsString()) != null) {
				return OpenApiServer.statusFail(w == null ? "二维码无效" : "该二维码已验证");
			}
			JsonObject p = w.deepCopy();
			p.remove("qrcode");
			p.addProperty("type", 3);
			p.addProperty("pay_status", 1);
			p.addProperty("pay_time", System.currentTimeMillis() / 1000);
			p.addProperty("is_read", true);
			OpenApiServer.arr(sup, "receipts").add(p);
			return OpenApiServer.statusOk(receipt(p));
		});

		// ---- legacy pay orders (1004): status 1 paid, 2 paying, 3 failed; opening one marks it read ----
		s.on("GET /etkorders/{sid}/pay/order_list", r -> {
			JsonObject sup = r.supplier();
			JsonArray wanted = new JsonArray(), orders = new JsonArray();
			wanted.add(r.intParam("order_status_type", 1));
			for (JsonObject o : OrderApi.page(r, OrderApi.select(r, OpenApiServer.arr(sup, "pay_orders"), wanted,
					"start_date", "telephone", "payment"))) {
				JsonObject row = new JsonObject();
				for (String k : new String[] { "order_number", "telephone", "pay_date", "is_read", "price" }) {
					row.add(k, o.get(k));
				}
				row.add("order_date", o.get("start_date"));
				OrderApi.status(s, "pay_status", o, row, "order_status_id", "order_status");
				OrderApi.platform(s, o, row);
				row.add("order_platform_name", row.remove("orders_platform_name"));
				orders.add(row);
			}
			StringBuilder unread = new StringBuilder();
			for (JsonElement e : OpenApiServer.arr(sup, "pay_orders")) {
				if (!e.getAsJsonObject().get("is_read").getAsBoolean()) {
					unread.append(unread.length() == 0 ? "" : ",").append(e.getAsJsonObject().get("order_number").getAsString());
				}
			}
			JsonObject out = new JsonObject();
			out.add("orders", orders);
			out.addProperty("push_unread_orders", unread.toString());
			return out;
		});

		s.on("GET /etkorders/{sid}/pay/order_detail", r -> {
			JsonObject o = OpenApiServer.find(r.supplier(), "pay_orders", "order_number", r.param("order_number"));
			JsonObject d = new JsonObject();
			if (o != null) {
				for (String k : new String[] { "order_number", "telephone", "start_date", "pay_date", "payment", "price" }) {
					d.add(k, o.get(k));
				}
				d.addProperty("is_paid", o.get("status").getAsInt() == 1);
				OrderApi.status(s, "pay_status", o, d, "order_status_id", "order_status");
				OrderApi.platform(s, o, d);
				o.addProperty("is_read", true);
			}
			return d;
		});

		// ---- group-buy coupons (1005), bought elsewhere and held in "coupons"; verified ones are listed ----
		s.on("POST /JwkGroupon/getCouponList", r -> {
			String kw = r.param("key") == null ? "" : r.param("key").trim();
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : OpenApiServer.arr(r.supplier(), "coupons")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("used").getAsBoolean() && (c.get("code").getAsString().contains(kw)
						|| c.get("order_no").getAsString().contains(kw) || c.get("mobile").getAsString().contains(kw))) {
					list.add(c);
				}
			}
			list.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
			JsonArray rows = new JsonArray();
			for (JsonObject c : OrderApi.page(r, list)) {
				JsonObject row = new JsonObject();
				row.add("order_no", c.get("order_no"));
				row.add("coupons_code", c.get("code"));
				row.add("coupons_info", c.get("info"));
				for (String k : new String[] { "price", "date", "mobile" }) {
					row.add(k, c.get(k));
				}
				JsonObject pf = s.db.getAsJsonObject("platforms").getAsJsonObject(c.get("platform").getAsString());
				row.add("from_name", pf.get("name"));
				row.addProperty("from_icon", s.img("platform_" + pf.get("source").getAsString()));
				row.add("from_icon_name", pf.get("source"));
				rows.add(row);
			}
			JsonObject o = new JsonObject();
			o.add("data", rows);
			return o;
		});

		// status_code 1 verified (now used), 2 unknown code, 3 expired, 4 already used, -1 error.
		s.on("POST /JwkGroupon/checkCoupons", r -> {
			JsonObject sup = s.supplierById(r.intParam("supplier_id", -1)), o = new JsonObject();
			String code = r.param("coupons_code") == null ? "" : r.param("coupons_code").trim();
			if (sup == null) {
				o.addProperty("status_code", -1);
				o.addProperty("status_message", "商户不存在");
				return o;
			}
			JsonObject c = OpenApiServer.find(sup, "coupons", "code", code);
			o.addProperty("coupons_code", code);
			o.addProperty("coupons_info", c == null ? "" : c.get("info").getAsString());
			if (c == null) {
				o.addProperty("status_code", 2);
				o.addProperty("status_message", "券码无效");
				return o;
			}
			o.add("coupons_price", c.get("price"));
			if (c.get("used").getAsBoolean()) {
				o.addProperty("status_code", 4);
				o.addProperty("status_message", "该券已使用");
				o.add("supplier", c.get("branch"));
				o.add("date", c.get("date"));
			} else if (c.get("expires").getAsString().compareTo(OpenApiServer.today()) < 0) {
				o.addProperty("status_code", 3);
				o.addProperty("status_message", "该券已过期");
			} else {
				c.addProperty("used", true);
				c.addProperty("date", OpenApiServer.now());
				c.add("branch", sup.get("restaurant_name"));
				o.addProperty("status_code", 1);
				o.addProperty("status_message", "验证成功");
			}
			return o;
		});
	}

	/** A receipt as ReceiptOrder: online payments by Alipay (12), WeChat (10) or a scanned wallet code (18). */
	private static JsonObject receipt(JsonObject p) {
		JsonObject d = new JsonObject();
		for (String k : new String[] { "order_id", "trade_id", "amount", "order_time", "pay_time", "is_read" }) {
			d.add(k, p.get(k));
		}
		d.addProperty("pay_type", "线上支付");
		d.addProperty("pay_method", method(p));
		for (String k : new String[] { "user_name", "mobile", "table_no" }) {
			d.addProperty(k, p.has(k) ? p.get(k).getAsString() : "");
		}
		return d;
	}

	static int method(JsonObject p) {
		return p.get("type").getAsInt() == 1 ? 12 : p.get("type").getAsInt() == 3 ? 18 : 10;
	}

	/** The paid receipts of a supplier by payment way (0 = all). */
	static List<JsonObject> paid(JsonObject sup, int paymentId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : OpenApiServer.arr(sup, "receipts")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("pay_status").getAsInt() == 1 && (paymentId == 0 || method(p) == paymentId)) {
				out.add(p);
			}
		}
		return out;
	}

	/** Unix seconds of the payment (the order time until a status poll has stamped it). */
	static long paidAt(JsonObject p) {
		return p.get("pay_time").getAsLong() > 0 ? p.get("pay_time").getAsLong() : p.get("order_time").getAsLong();
	}
}
