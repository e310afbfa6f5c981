/*
 * Stand-in for the app's open-API server: orders (takeout, table booking, dine-in, and the
 * guest screen's sample feed), computed from the orders each supplier holds in the server's state.
 * The e-delivery service's side of a takeout order takes a task handed to it on, waiting for a courier.
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class OrderApi {

	static void register(final OpenApiServer s) {
		// The guest screen's feed: the newest orders of all stores, of every kind.
		s.on("GET /etkorders/not_login_list", r -> {
			List<JsonObject> feed = new ArrayList<JsonObject>();
			for (JsonElement e : s.db.getAsJsonArray("suppliers")) {
				JsonObject sup = e.getAsJsonObject();
				for (JsonElement oe : OpenApiServer.arr(sup, "takeout_orders")) {
					JsonObject o = oe.getAsJsonObject(), f = feedItem(s, sup, o, "外卖", "date_added");
					f.add("address", o.get("address"));
					f.add("distance", o.get("distance"));
					f.addProperty("customer_total", takeoutTotals(o).get("customer_total").getAsDouble());
					feed.add(f);
				}
				for (JsonElement oe : OpenApiServer.arr(sup, "sets_orders")) {
					JsonObject o = oe.getAsJsonObject(), f = feedItem(s, sup, o, "订台", "order_time");
					f.add("people_name", o.get("contact_name"));
					f.add("sex", o.get("contact_sex"));
					f.add("people_count", o.get("people_count"));
					f.add("remark", o.get("remark"));
					feed.add(f);
				}
				for (JsonElement oe : OpenApiServer.arr(sup, "inside_orders")) {
					JsonObject o = oe.getAsJsonObject(), f = feedItem(s, sup, o, "堂食", "order_time");
					f.addProperty("customer_total", insideTotals(o).get("final_total_price").getAsDouble());
					f.add("table_no", o.get("table_no"));
					feed.add(f);
				}
			}
			feed.sort((a, b) -> b.get("order_date").getAsString().compareTo(a.get("order_date").getAsString()));
			JsonArray out = new JsonArray();
			for (JsonObject f : feed.subList(0, Math.min(feed.size(), r.intParam("limit", 3)))) {
				out.add(f);
			}
			return out;
		});

		// ---- takeout (1001) ----
		s.on("GET /etkorders/{sid}/takeout/order_list", r -> {
			JsonObject sup = r.supplier();
			JsonArray all = OpenApiServer.arr(sup, "takeout_orders");
			JsonObject out = new JsonObject();
			JsonArray tabs = new JsonArray();
			JsonArray wanted = null;
			for (JsonElement te : s.db.getAsJsonArray("takeout_tabs")) {
				JsonObject tab = te.getAsJsonObject(), t = new JsonObject();
				int count = 0;
				for (JsonElement oe : all) {
					count += tab.getAsJsonArray("statuses").contains(oe.getAsJsonObject().get("status")) ? 1 : 0;
				}
				t.add("order_status", tab.get("name"));
				t.add("order_status_id", tab.get("id"));
				t.addProperty("count", count);
				tabs.add(t);
				if (tab.get("id").getAsInt() == r.intParam("order_status_type", 1)) {
					wanted = tab.getAsJsonArray("statuses");
				}
			}
			JsonArray orders = new JsonArray();
			for (JsonObject o : page(r, select(r, all, wanted, "date_added", "telephone", "recipient", "address"))) {
				JsonObject row = new JsonObject();
				for (String k : new String[] { "order_number", "delivery_date", "telephone", "is_old_user", "invoice_title",
						"address", "distance" }) {
					row.add(k, o.get(k));
				}
				row.add("is_pay", o.get("is_paid"));
				row.add("customer_total", takeoutTotals(o).get("customer_total"));
				status(s, "takeout_status", o, row, "order_status_id", "order_status");
				platform(s, o, row);
				eds(s, o, row);
				orders.add(row);
			}
			if (!"true".equals(r.param("is_search"))) {
				out.add("status", tabs);
			}
			out.add("orders", orders);
			out.addProperty("push_unhandle_orders", unhandled(s, sup, 1001));
			return out;
		});

		s.on("GET /orders/{sid}/takeout/update_order_detail", r -> {
			JsonObject sup = r.supplier();
			JsonArray out = new JsonArray();
			JsonObject o = OpenApiServer.find(sup, "takeout_orders", "order_number", r.param("order_number"));
			if (o != null) {
				JsonObject d = takeoutTotals(o);
				d.add("supplier_id", sup.get("supplier_id"));
				d.add("supplier_name", sup.get("restaurant_name"));
				for (String k : new String[] { "order_number", "invoice_title", "recipient", "sex", "telephone",
						"delivery_instruction", "payment", "is_paid", "delivery_method", "discount_total", "take_mealFee",
						"deliver_charge", "address", "date_added", "delivery_date", "actual_send_time",
						"discount_total_way", "order_reduce_way" }) {
					d.add(k, o.get(k));
				}
				JsonArray dishes = new JsonArray();
				for (JsonElement de : o.getAsJsonArray("dishes")) {
					JsonObject dish = de.getAsJsonObject().deepCopy();
					dish.remove("packing");
					dishes.add(dish);
				}
				d.add("cuisine_dishes", dishes);
				d.add("coupon_list", OpenApiServer.arr(o, "coupon_list"));
				status(s, "takeout_status", o, d, "order_status_id", "order_status");
				// a refused order's detail answers its reason in order_status, where the app reads it
				if (o.has("refuse_note")) {
					d.add("order_status", o.get("refuse_note"));
				}
				platform(s, o, d);
				eds(s, o, d);
				out.add(d);
			}
			return out;
		});

		// accept (2, deliver_type 1 hands it to e-delivery), complete (5), refuse (6 with note); "call courier" sends
		// 2 again with deliver_type 1. current_state_type is the status the app last saw.
		s.on("PUT /orders/statewaimai", r -> {
			JsonObject o = OpenApiServer.find(r.supplier(), "takeout_orders", "order_number", r.param("order_number"));
			if (o == null) {
				return conflict(false, "msg", "订单不存在");
			}
			int now = o.get("status").getAsInt(), to = r.intParam("state_type", 0);
			if (now != r.intParam("current_state_type", now)) {
				return conflict(true, "msg", "订单状态已变为" + statusName(s, "takeout_status", now) + "，请刷新");
			}
			boolean pending = now == 1, going = now == 2 || now == 4 || now == 7 || now == 8 || now == 9;
			boolean toEds = "1".equals(r.param("deliver_type")) && !"客户自取".equals(o.get("address").getAsString());
			if (to == 2 && (pending || (now == 2 && toEds && !o.has("eds_status")))) {
				if (toEds) {
					// the delivery service receives the task (-1) and takes it on: it waits for a courier (0)
					o.addProperty("eds_is_received", true);
					o.addProperty("eds_status", 0);
					OpenApiServer.arr(o, "eds_history").add(edsLog(s, o, -1));
					OpenApiServer.arr(o, "eds_history").add(edsLog(s, o, 0));
				}
			} else if (to == 5 && going) {
				if (o.get("actual_send_time").getAsString().isEmpty()) {
					o.addProperty("actual_send_time", OpenApiServer.now());
				}
			} else if (to == 6 && (pending || going)) {
				o.addProperty("refuse_note", r.param("note") == null ? "" : r.param("note"));
			} else {
				return conflict(false, "msg", "当前状态(" + statusName(s, "takeout_status", now) + ")不能进行此操作");
			}
			o.addProperty("status", to);
			return OpenApiServer.resultOk();
		});

		s.on("POST /orders/takeoutfailedreasons", r -> {
			r.supplier();
			return s.db.getAsJsonArray("takeout_reasons");
		});

		// The app acknowledges a pushed order; nothing to answer.
		s.on("GET /Orders/delivery_inform", r -> {
			r.supplier();
			return OpenApiServer.resultOk();
		});

		// e-delivery state of a takeout order; status_code is the delivery status (-3 = no such delivery).
		s.on("POST /JwkAccessEds/getDelieryStatusDetail", r -> {
			JsonObject o = OpenApiServer.find(r.supplier(), "takeout_orders", "order_number", r.param("order_id"));
			JsonObject d = new JsonObject();
			if (o == null || !o.has("eds_status")) {
				d.addProperty("status_code", -3);
				d.addProperty("msg", "该订单未使用e代送");
				return d;
			}
			d.add("status_code", o.get("eds_status"));
			d.addProperty("status_message", statusName(s, "eds_status", o.get("eds_status").getAsInt()));
			d.addProperty("deliery_people", o.has("eds_courier") ? o.get("eds_courier").getAsString() : "");
			d.addProperty("deliery_mobile", o.has("eds_courier_mobile") ? o.get("eds_courier_mobile").getAsString() : "");
			d.add("deliver_histroy", OpenApiServer.arr(o, "eds_history"));
			return d;
		});

		// A delivery can be cancelled until it is finished or already cancelled.
		s.on("POST /JwkAccessEds/cancelDeliver", r -> {
			JsonObject sup = null;
			for (JsonElement e : s.db.getAsJsonArray("suppliers")) {
				if (OpenApiServer.find(e.getAsJsonObject(), "takeout_orders", "order_number", r.param("order_id")) != null) {
					sup = e.getAsJsonObject();
				}
			}
			JsonObject o = sup == null ? null : OpenApiServer.find(sup, "takeout_orders", "order_number", r.param("order_id"));
			if (o == null || !o.has("eds_status")) {
				return OpenApiServer.statusFail("该订单未使用e代送");
			}
			JsonObject d = new JsonObject();
			int eds = o.get("eds_status").getAsInt();
			if (eds == 1 || eds == 3) {
				d.addProperty("result", 1);
				d.addProperty("result_reason", "配送状态为" + statusName(s, "eds_status", eds) + "，不能取消");
			} else {
				o.addProperty("eds_status", 3);
				o.addProperty("eds_cancel_reason", r.param("cancel_reason") == null ? "" : r.param("cancel_reason"));
				OpenApiServer.arr(o, "eds_history").add(edsLog(s, o, 3));
				d.addProperty("result", 0);
			}
			return OpenApiServer.statusOk(d);
		});

		// ---- table booking (1002): status ids 1 pending, 2 accepted, 3 arrived, 4 refused/cancelled ----
		s.on("GET /etkorders/{sid}/sets/order_list", r -> {
			JsonObject sup = r.supplier();
			JsonArray wanted = new JsonArray();
			wanted.add(r.intParam("order_status_type", 1));
			JsonArray orders = new JsonArray();
			for (JsonObject o : page(r, select(r, OpenApiServer.arr(sup, "sets_orders"), wanted, "order_time",
					"contact_mobile", "contact_name", "remark"))) {
				JsonObject row = new JsonObject();
				for (String k : new String[] { "order_number", "reserve_time", "people_count", "remark" }) {
					row.add(k, o.get(k));
				}
				row.add("mobile", o.get("contact_mobile"));
				status(s, "sets_status", o, row, "order_status_id", "order_status");
				platform(s, o, row);
				orders.add(row);
			}
			JsonObject out = new JsonObject();
			out.add("orders", orders);
			out.addProperty("push_unhandle_orders", unhandled(s, sup, 1002));
			return out;
		});

		s.on("GET /etkorders/{sid}/sets/order_detail", r -> {
			JsonArray out = new JsonArray();
			JsonObject o = OpenApiServer.find(r.supplier(), "sets_orders", "order_number", r.param("order_number"));
			if (o != null) {
				JsonObject d = o.deepCopy();
				d.remove("status");
				d.remove("platform");
				status(s, "sets_status", o, d, "order_status_id", "order_status");
				platform(s, o, d);
				out.add(d);
			}
			return out;
		});

		s.on("PUT /etkorders/{sid}/sets/update_order_status", r -> {
			JsonObject sup = r.supplier();
			JsonObject o = OpenApiServer.find(sup, "sets_orders", "order_number", r.param("order_number"));
			if (o == null) {
				return conflict(false, "result_reason", "订单不存在");
			}
			int now = o.get("status").getAsInt(), to = r.intParam("state_type", 0);
			if (now != r.intParam("current_state_type", now)) {
				return conflict(true, "result_reason", "订单状态已变为" + statusName(s, "sets_status", now) + "，请刷新");
			}
			String remark;
			if (to == 2 && now == 1) {
				remark = "接受订台";
			} else if (to == 3 && now == 2) {
				remark = "顾客已到店";
			} else if (to == 4 && (now == 1 || now == 2)) {
				if (r.param("note") == null || r.param("note").trim().isEmpty()) {
					return conflict(false, "result_reason", "请选择取消原因");
				}
				remark = (now == 1 ? "拒绝订台：" : "取消订台：") + r.param("note");
				o.addProperty("note_id", r.intParam("note_id", 0));
				o.addProperty("note", r.param("note"));
			} else {
				return conflict(false, "result_reason", "当前状态(" + statusName(s, "sets_status", now) + ")不能进行此操作");
			}
			o.addProperty("status", to);
			JsonArray logs = OpenApiServer.arr(o, "order_logs");
			JsonObject log = new JsonObject();
			log.addProperty("log_id", logs.size() + 1);
			log.addProperty("modify_time", OpenApiServer.now());
			log.add("modify_name", sup.get("nick_name"));
			log.addProperty("modify_remark", remark);
			logs.add(log);
			return OpenApiServer.resultOk();
		});

		s.on("GET /etkorders/{sid}/sets/reasons", r -> {
			r.supplier();
			return s.db.getAsJsonArray("sets_reasons");
		});

		// ---- dine-in (1003): status ids 1 new, 2 accepted, 3 completed, 4 refused ----
		s.on("GET /etkorders/{sid}/inside/order_list", r -> {
			JsonObject sup = r.supplier();
			JsonArray all = OpenApiServer.arr(sup, "inside_orders");
			JsonArray tabs = new JsonArray();
			for (int id = 1; id <= 4; id++) {
				int count = 0;
				for (JsonElement oe : all) {
					count += oe.getAsJsonObject().get("status").getAsInt() == id ? 1 : 0;
				}
				JsonObject t = new JsonObject();
				t.addProperty("order_status", statusName(s, "inside_status", id));
				t.addProperty("order_status_id", id);
				t.addProperty("count", count);
				tabs.add(t);
			}
			JsonArray wanted = new JsonArray();
			wanted.add(r.intParam("order_status_type", 1));
			JsonArray orders = new JsonArray();
			for (JsonObject o : page(r, select(r, all, wanted, "order_time", "contact_number", "contact_name", "table_no"))) {
				JsonObject row = new JsonObject(), t = insideTotals(o);
				for (String k : new String[] { "order_number", "order_time", "contact_name", "table_no" }) {
					row.add(k, o.get(k));
				}
				row.add("contact_phone", o.get("contact_number"));
				row.addProperty("dish_count", t.get("dish_num").getAsInt());
				row.add("customer_total", t.get("final_total_price"));
				row.add("order_status_id", o.get("status"));
				orders.add(row);
			}
			JsonObject out = new JsonObject();
			if (!"true".equals(r.param("is_search"))) {
				out.add("status", tabs);
			}
			out.add("orders", orders);
			out.addProperty("push_unread_orders", unhandled(s, sup, 1003));
			return out;
		});

		s.on("GET /etkorders/{sid}/inside/order_detail", r -> {
			JsonObject sup = r.supplier();
			JsonArray out = new JsonArray();
			JsonObject o = OpenApiServer.find(sup, "inside_orders", "order_number", r.param("order_number"));
			if (o != null) {
				JsonObject d = insideTotals(o);
				for (String k : new String[] { "order_number", "table_no", "notes", "contact_name", "sex", "contact_number",
						"preferential_way", "preferential_price", "order_time", "is_paid", "paymentmethod_id",
						"paymentmethod_name", "customer_count" }) {
					d.add(k, o.get(k));
				}
				status(s, "inside_status", o, d, "table_status", "table_status_msg");
				platform(s, o, d);
				d.addProperty("is_coupon", OpenApiServer.arr(o, "coupon_list").size() > 0 ? 1 : 0);
				d.add("coupon_list", o.get("coupon_list"));
				JsonArray staff = new JsonArray();
				for (JsonElement we : OpenApiServer.arr(sup, "waitstaff")) {
					JsonObject w = we.getAsJsonObject();
					if (w.get("waitstaff_id").getAsInt() == o.get("waitstaff_id").getAsInt()) {
						d.add("waitstaff_name", w.get("waitstaff_name"));
						d.add("waitstaff_number", w.get("waitstaff_number"));
					}
					if (w.get("active").getAsBoolean()) {
						JsonObject row = w.deepCopy();
						row.remove("active");
						staff.add(row);
					}
				}
				d.add("waitstaff_list", staff);
				d.add("cuisine_dishes", o.get("dishes"));
				out.add(d);
			}
			return out;
		});

		// order_status 2 accept (with deskno, customer_count, waitstaff_id), 5 complete (stored 3), 6 refuse (stored 4).
		s.on("GET /etkdine/update_dinestate", r -> {
			JsonObject sup = r.supplier();
			JsonObject o = OpenApiServer.find(sup, "inside_orders", "order_number", r.param("order_number"));
			JsonObject res = new JsonObject();
			if (o == null) {
				res.addProperty("result", 0);
				res.addProperty("msg", "订单不存在");
				return res;
			}
			int now = o.get("status").getAsInt(), to = r.intParam("order_status", 0);
			if (to == 2 && now == 1) {
				if (r.param("deskno") != null && !r.param("deskno").trim().isEmpty()) {
					o.addProperty("table_no", r.param("deskno").trim());
				}
				o.addProperty("customer_count", r.intParam("customer_count", o.get("customer_count").getAsInt()));
				o.addProperty("waitstaff_id", r.intParam("waitstaff_id", o.get("waitstaff_id").getAsInt()));
				o.addProperty("status", 2);
			} else if (to == 5 && now == 2) {
				o.addProperty("status", 3);
			} else if (to == 6 && (now == 1 || now == 2)) {
				o.addProperty("status", 4);
			} else {
				res.addProperty("result", 2);
				res.addProperty("msg", "订单已是" + statusName(s, "inside_status", now) + "状态");
				return res;
			}
			o.addProperty("is_read", true);
			res.addProperty("result", 1);
			return res;
		});

		// payment_id 1 cash, 7 card (the app's own ways) or one of the store's receipt ways.
		s.on("GET /etkdine/dine_payment", r -> {
			JsonObject o = OpenApiServer.find(r.supplier(), "inside_orders", "order_number", r.param("order_number"));
			int pay = r.intParam("payment_id", 0);
			String name = pay == 1 ? "现金收款" : pay == 7 ? "刷卡收款" : null;
			for (JsonElement e : s.db.getAsJsonArray("receipt_ways")) {
				if (e.getAsJsonObject().get("payment_id").getAsInt() == pay) {
					name = e.getAsJsonObject().get("payment_name").getAsString();
				}
			}
			JsonObject res = new JsonObject();
			if (o == null || name == null || o.get("is_paid").getAsBoolean() || o.get("status").getAsInt() == 4) {
				res.addProperty("result", 0);
				res.addProperty("msg", o == null ? "订单不存在" : name == null ? "不支持的收款方式" : "订单不能收款");
				return res;
			}
			o.addProperty("is_paid", true);
			o.addProperty("paymentmethod_id", pay);
			o.addProperty("paymentmethod_name", name);
			res.addProperty("result", 1);
			return res;
		});
	}

	/** Comma list of the unhandled (pending) order numbers of a business: 1001 takeout, 1002 sets, 1003 dine-in. */
	static String unhandled(OpenApiServer s, JsonObject sup, int businessId) {
		String key = businessId == 1001 ? "takeout_orders" : businessId == 1002 ? "sets_orders"
				: businessId == 1003 ? "inside_orders" : null;
		StringBuilder sb = new StringBuilder();
		if (key != null) {
			for (JsonElement e : OpenApiServer.arr(sup, key)) {
				if (e.getAsJsonObject().get("status").getAsInt() == 1) {
					sb.append(sb.length() == 0 ? "" : ",").append(e.getAsJsonObject().get("order_number").getAsString());
				}
			}
		}
		return sb.toString();
	}

	/** Fees of a takeout order from its dishes: meal_fee, packaging_fee, total (before discount), customer_total. */
	static JsonObject takeoutTotals(JsonObject o) {
		double meal = 0, packing = 0;
		for (JsonElement e : o.getAsJsonArray("dishes")) {
			JsonObject d = e.getAsJsonObject();
			int qty = d.get("quantity").getAsInt();
			meal += qty * d.get("supplier_price").getAsDouble();
			packing += qty * (d.has("packing") ? d.get("packing").getAsDouble() : 0);
			for (JsonElement je : OpenApiServer.arr(d, "jardiniere_dishes")) {
				meal += je.getAsJsonObject().get("jardiniere_total").getAsDouble();
			}
		}
		double total = meal + packing + o.get("deliver_charge").getAsDouble() + o.get("take_mealFee").getAsDouble();
		JsonObject t = new JsonObject();
		t.addProperty("meal_fee", round(meal));
		t.addProperty("packaging_fee", round(packing));
		t.addProperty("total", round(total));
		t.addProperty("customer_total", round(total - o.get("discount_total").getAsDouble()));
		return t;
	}

	/** dish_num, dish_total_price and final_total_price (after preferential_price) of a dine-in order. */
	static JsonObject insideTotals(JsonObject o) {
		double sum = 0;
		int num = 0;
		for (JsonElement e : o.getAsJsonArray("dishes")) {
			JsonObject d = e.getAsJsonObject();
			num += d.get("quantity").getAsInt();
			sum += d.get("quantity").getAsInt() * d.get("supplier_price").getAsDouble();
		}
		JsonObject t = new JsonObject();
		t.addProperty("dish_num", num);
		t.addProperty("dish_total_price", round(sum));
		t.addProperty("final_total_price", round(sum - o.get("preferential_price").getAsDouble()));
		return t;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static JsonObject feedItem(OpenApiServer s, JsonObject sup, JsonObject o, String type, String dateKey) {
		JsonObject f = new JsonObject();
		f.add("supplier_name", sup.get("restaurant_name"));
		f.add("order_date", o.get(dateKey));
		f.addProperty("order_type", type);
		JsonObject p = s.db.getAsJsonObject("platforms").getAsJsonObject(o.get("platform").getAsString());
		f.add("order_platform_name", p.get("name"));
		f.addProperty("order_platform_URL", s.img("platform_" + p.get("source").getAsString()));
		f.add("orders_platform_source", p.get("source"));
		return f;
	}

	static void platform(OpenApiServer s, JsonObject o, JsonObject out) {
		JsonObject p = s.db.getAsJsonObject("platforms").getAsJsonObject(o.get("platform").getAsString());
		out.add("orders_platform_name", p.get("name"));
		out.addProperty("orders_platform_URL", s.img("platform_" + p.get("source").getAsString()));
		out.add("orders_platform_source", p.get("source"));
	}

	static void status(OpenApiServer s, String names, JsonObject o, JsonObject out, String idKey, String textKey) {
		out.add(idKey, o.get("status"));
		out.addProperty(textKey, statusName(s, names, o.get("status").getAsInt()));
	}

	static String statusName(OpenApiServer s, String names, int id) {
		return s.db.getAsJsonObject(names).get(String.valueOf(id)).getAsString();
	}

	/** e-delivery fields of a takeout order that was handed to it. */
	private static void eds(OpenApiServer s, JsonObject o, JsonObject out) {
		if (o.has("eds_status")) {
			out.add("eds_is_received", o.get("eds_is_received"));
			out.add("eds_order_status_code", o.get("eds_status"));
			out.addProperty("eds_order_status_msg", statusName(s, "eds_status", o.get("eds_status").getAsInt()));
		}
	}

	static JsonObject edsLog(OpenApiServer s, JsonObject o, int status) {
		JsonObject log = new JsonObject();
		log.addProperty("log_id", OpenApiServer.arr(o, "eds_history").size() + 1);
		log.addProperty("histroy_time", OpenApiServer.now());
		log.addProperty("histroy_status", statusName(s, "eds_status", status));
		return log;
	}

	/** A refused status change: {"result":false,"same_order_state":b,<msgKey>:text}. */
	private static JsonObject conflict(boolean sameState, String msgKey, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", false);
		o.addProperty("same_order_state", sameState);
		o.addProperty(msgKey, msg);
		return o;
	}

	/** Orders of the wanted statuses, or for a search (is_search=true) those whose keys contain the keyword; newest first. */
	static List<JsonObject> select(OpenApiServer.Req r, JsonArray all, JsonArray wanted, String dateKey,
			String... searchKeys) {
		boolean search = "true".equals(r.param("is_search"));
		String kw = r.param("search_keyword") == null ? "" : r.param("search_keyword").trim();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : all) {
			JsonObject o = e.getAsJsonObject();
			boolean hit = !search && wanted != null && wanted.contains(o.get("status"));
			if (search && !kw.isEmpty()) {
				hit = o.get("order_number").getAsString().contains(kw);
				for (String k : searchKeys) {
					hit |= o.get(k).getAsString().contains(kw);
				}
			}
			if (hit) {
				out.add(o);
			}
		}
		out.sort((a, b) -> b.get(dateKey).getAsString().compareTo(a.get(dateKey).getAsString()));
		return out;
	}

	/** One page (page from 1, limit rows). */
	static List<JsonObject> page(OpenApiServer.Req r, List<JsonObject> list) {
		int limit = r.intParam("limit", 20), from = (r.intParam("page", 1) - 1) * limit;
		return from >= list.size() || from < 0 ? new ArrayList<JsonObject>()
				: list.subList(from, (int) Math.min((long) from + limit, list.size()));
	}
}
