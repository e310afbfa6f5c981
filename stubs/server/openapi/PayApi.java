/*
 * Stand-in for the app's open-API server: QR payments (api.md §4.9). A payment the server creates waits
 * (pay_status 2) until the payer pays it; nobody pays here, so tests mark it paid (pay_status 1) in the state
 * ("receipts" of the supplier). A paid dine-in payment marks its order paid.
 */
package openapi;

import com.google.gson.JsonObject;

import java.util.UUID;

class PayApi {

	static void register(final OpenApiServer s) {
		// pay_type 1 Alipay, 2 WeChat; CreatePayForDine also names the dine-in order it pays.
		OpenApiServer.Route create = r -> {
			JsonObject sup = r.supplier();
			double amount;
			try {
				amount = Double.parseDouble(r.p("pay_amount"));
			} catch (RuntimeException e) {
				amount = 0;
			}
			int type = r.i("pay_type", 0);
			JsonObject dine = r.p("dine_ordernumber") == null ? null
					: OpenApiServer.find(sup, "inside_orders", "order_number", r.p("dine_ordernumber"));
			if (amount <= 0 || (type != 1 && type != 2)) {
				return OpenApiServer.sNo("金额或支付方式有误");
			}
			if (r.p("dine_ordernumber") != null && (dine == null || dine.get("is_paid").getAsBoolean())) {
				return OpenApiServer.sNo("订单不存在或已支付");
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
			return OpenApiServer.s(p);
		};
		s.on("POST /JwkPayment/generatePayInfo", create);
		s.on("POST /JwkPayment/CreatePayForDine", create);

		OpenApiServer.Route status = r -> {
			JsonObject sup = r.supplier(), p = OpenApiServer.find(sup, "receipts", "order_id", r.p("order_id"));
			if (p == null) {
				return OpenApiServer.sNo("支付单不存在");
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
			return OpenApiServer.s(d);
		};
		s.on("POST /JwkPayment/getOrderPayStatus", status);
		s.on("POST /JwkPayment/getDineOrderPayStatus", status);

		s.on("POST /JwkPayment/getReceiptDetail", r -> {
			JsonObject p = OpenApiServer.find(r.supplier(), "receipts", "order_id", r.p("order_id"));
			if (p == null) {
				return OpenApiServer.sNo("收款记录不存在");
			}
			JsonObject d = new JsonObject();
			for (String k : new String[] { "order_id", "trade_id", "amount", "order_time", "pay_time", "is_read" }) {
				d.add(k, p.get(k));
			}
			d.addProperty("pay_type", "线上支付");
			d.addProperty("pay_method", p.get("type").getAsInt() == 1 ? 12 : 10);
			for (String k : new String[] { "user_name", "mobile", "table_no" }) {
				d.addProperty(k, p.has(k) ? p.get(k).getAsString() : "");
			}
			return OpenApiServer.s(d);
		});
	}
}
