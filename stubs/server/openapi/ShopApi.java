/*
 * Stand-in for the app's open-API server: orders the merchant enters in the app (getDishList,
 * cart price, submit, consignees, city districts, send times). Prices come from the stored dishes; a submitted
 * order becomes a takeout or dine-in order of the store that the merchant has taken (accepted).
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * check() and then price() run on the same dish_list JSON string. check stops at the first bad
 * line or an empty cart, and price expects every id to resolve to a dish. submitOrder takes
 * numbers from the shared next_order_seq counter in s.db and skips numbers already in the target
 * list. It appends the order to takeout_orders or inside_orders, and for takeout it updates the
 * consignee matched by phone and address. sendTimes builds quarter-hour slots for today and
 * tomorrow from the dispatch periods, or from one whole-day period when none apply.
 */
class ShopApi {

	static void register(final OpenApiServer s) {
		// On-sale dishes of dish_type 1 (takeout) or 2 (dine-in), dishes of type 0 in both.
		s.on("POST /EtkOrders/getDishList", r -> {
			JsonObject sup = r.supplier();
			int type = r.intParam("dish_type", 1);
			JsonArray list = new JsonArray();
			for (JsonElement e : OpenApiServer.arr(sup, "dishes")) {
				JsonObject d = e.getAsJsonObject();
				if (d.get("status").getAsInt() == 1 && (d.get("dish_type").getAsInt() == 0 || d.get("dish_type").getAsInt() == type)) {
					JsonObject c = OpenApiServer.find(sup, "categories", "category_id", d.get("category_id").getAsInt()), row = new JsonObject();
					row.add("id", d.get("id"));
					row.add("name", d.get("name"));
					row.add("price", d.get("price"));
					row.add("category_id", c.get("category_id"));
					row.add("category_name", c.get("category_name"));
					row.add("category_order", c.get("category_order"));
					list.add(row);
				}
			}
			JsonObject o = OpenApiServer.statusOk();
			o.add("dish_list", list);
			return o;
		});

		s.on("POST /EtkOrders/submitShopingCart", r -> {
			JsonObject sup = r.supplier();
			JsonObject bad = check(sup, r.param("dish_list"), r.intParam("order_type", 1));
			if (bad != null) {
				JsonObject o = OpenApiServer.statusFail(bad.get("message").getAsString());
				o.addProperty("status_code", 40001);
				o.add("data", bad);
				return o;
			}
			return OpenApiServer.statusOk(price(sup, r.param("dish_list"), r.intParam("order_type", 1), r.intParam("send_type", 1)));
		});

		// type 1 takeout (send_type 1 pickup, 2 delivery), 2 dine-in (position = table).
		s.on("POST /EtkOrders/submitOrder", r -> {
			JsonObject sup = r.supplier();
			int type = r.intParam("type", 1), sendType = r.intParam("send_type", 1);
			JsonObject bad = check(sup, r.param("dish_list"), type);
			if (bad != null) {
				JsonObject o = OpenApiServer.statusFail(bad.get("message").getAsString());
				o.addProperty("status_code", 40002);
				o.add("dish_id", bad.get("dish_id"));
				return o;
			}
			JsonObject user = JsonParser.parseString(r.param("user_address")).getAsJsonObject();
			String mobile = user.has("mobile") ? user.get("mobile").getAsString().trim() : "";
			String name = user.has("name") ? user.get("name").getAsString() : "";
			String address = user.has("address") ? user.get("address").getAsString() : "";
			if (type == 1 && (mobile.isEmpty() || (sendType == 2 && address.trim().isEmpty()))) {
				return OpenApiServer.statusFail("请填写收货人电话和地址");
			}
			if (type == 2 && (r.param("position") == null || r.param("position").trim().isEmpty())) {
				return OpenApiServer.statusFail("请填写桌号");
			}
			JsonArray orders = OpenApiServer.arr(sup, type == 1 ? "takeout_orders" : "inside_orders");
			String number;
			do {
				int seq = s.db.get("next_order_seq").getAsInt();
				s.db.addProperty("next_order_seq", seq + 1);
				number = (type == 1 ? "W" : "T") + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", seq);
			} while (OpenApiServer.find(sup, type == 1 ? "takeout_orders" : "inside_orders", "order_number", number) != null);
			JsonObject o = new JsonObject(), prices = price(sup, r.param("dish_list"), type, sendType);
			o.addProperty("order_number", number);
			o.addProperty("status", 2);
			JsonArray dishes = new JsonArray();
			for (JsonElement e : JsonParser.parseString(r.param("dish_list")).getAsJsonArray()) {
				JsonObject d = OpenApiServer.find(sup, "dishes", "id", e.getAsJsonObject().get("id").getAsInt()), row = new JsonObject();
				row.addProperty("id", d.get("id").getAsString());
				row.add("supplier_dish_name", d.get("name"));
				row.add("quantity", e.getAsJsonObject().get("number"));
				row.add("supplier_price", d.get("price"));
				if (type == 1) {
					row.add("packing", d.get("packing_price"));
					row.addProperty("spec", "");
					row.addProperty("special_instruction", "");
					row.add("jardiniere_dishes", new JsonArray());
				}
				dishes.add(row);
			}
			o.add("dishes", dishes);
			String remarks = r.param("remarks") == null ? "" : r.param("remarks");
			if (type == 1) {
				boolean invoice = "true".equals(r.param("is_invoice"));
				boolean known = false;
				for (JsonElement e : OpenApiServer.arr(sup, "consignees")) {
					known |= e.getAsJsonObject().get("mobile").getAsString().equals(mobile);
				}
				o.addProperty("date_added", OpenApiServer.now());
				o.addProperty("delivery_date", r.param("send_time") == null ? OpenApiServer.now() : r.param("send_time"));
				o.addProperty("actual_send_time", "");
				o.addProperty("recipient", name);
				o.addProperty("sex", r.intParam("gender", 0));
				o.addProperty("telephone", mobile);
				o.addProperty("address", sendType == 2 ? address : "客户自取");
				o.addProperty("distance", "");
				o.addProperty("invoice_title", invoice && r.param("invoice_name") != null ? r.param("invoice_name") : "");
				o.addProperty("delivery_instruction", remarks);
				o.addProperty("payment", "2".equals(r.param("payment_type")) ? "在线支付" : "货到付款");
				o.addProperty("is_paid", false);
				o.addProperty("delivery_method", sendType == 2 ? "商家配送" : "客户自取");
				o.addProperty("discount_total", 0);
				o.addProperty("take_mealFee", 0);
				o.add("deliver_charge", prices.get("send_price"));
				o.addProperty("discount_total_way", "");
				o.addProperty("order_reduce_way", "");
				o.addProperty("platform", "phone");
				o.addProperty("is_old_user", known);
				o.addProperty("deliver_type", r.intParam("deliver_type", 0));
				orders.add(o);
				saveConsignee(sup, r, name, mobile, sendType == 2 ? address : "", remarks);
			} else {
				o.addProperty("order_time", OpenApiServer.now());
				o.addProperty("contact_name", name);
				o.addProperty("sex", 0);
				o.addProperty("contact_number", mobile);
				o.addProperty("table_no", r.param("position").trim());
				o.addProperty("customer_count", r.intParam("customer_count", 1));
				o.addProperty("notes", remarks);
				o.addProperty("platform", "etk");
				o.addProperty("is_read", false);
				o.addProperty("is_paid", false);
				o.addProperty("paymentmethod_id", 0);
				o.addProperty("paymentmethod_name", "");
				o.addProperty("preferential_way", "");
				o.addProperty("preferential_price", 0);
				o.addProperty("waitstaff_id", r.intParam("waitstaff_id", 0));
				orders.add(o);
			}
			JsonObject data = new JsonObject();
			data.addProperty("order_number", number);
			return OpenApiServer.statusOk(data);
		});

		// Saved consignees whose phone number contains the typed digits.
		s.on("POST /EtkOrders/getConsigneeAddress", r -> {
			JsonArray list = new JsonArray();
			String mobile = r.param("mobile") == null ? "" : r.param("mobile").trim();
			for (JsonElement e : OpenApiServer.arr(r.supplier(), "consignees")) {
				if (!mobile.isEmpty() && e.getAsJsonObject().get("mobile").getAsString().contains(mobile)) {
					list.add(e);
				}
			}
			return OpenApiServer.statusOk(list);
		});

		s.on("POST /EtkOrders/getConsigneeInfo", r -> {
			JsonObject sup = r.supplier(), c = OpenApiServer.find(sup, "consignees", "id", r.param("address_id"));
			if (c == null) {
				return OpenApiServer.statusFail("地址不存在");
			}
			JsonObject d = new JsonObject();
			d.add("user_address", c);
			d.add("district_list", sup.getAsJsonObject("city").get("districts"));
			d.add("send_time_list", sendTimes(sup));
			return OpenApiServer.statusOk(d);
		});

		s.on("POST /Suppliers/getCityInfo", r -> {
			JsonObject city = r.supplier().getAsJsonObject("city"), d = new JsonObject();
			d.add("city_name", city.get("city_name"));
			d.add("district_list", city.get("districts"));
			for (JsonElement e : city.getAsJsonArray("districts")) {
				if (e.getAsJsonObject().get("district_id").getAsInt() == city.get("supplier_district_id").getAsInt()) {
					d.add("supplier_district", e);
				}
			}
			return OpenApiServer.statusOk(d);
		});

		s.on("POST /Suppliers/getSendTimes", r -> OpenApiServer.statusOk(sendTimes(r.supplier())));
	}

	/** null when every cart line is an on-sale dish of the order's type at its stored price; else {dish_id,message}. */
	private static JsonObject check(JsonObject sup, String dishList, int type) {
		JsonArray lines = dishList == null ? new JsonArray() : JsonParser.parseString(dishList).getAsJsonArray();
		String msg = lines.size() == 0 ? "请先点菜" : null;
		int id = 0;
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			JsonObject d = OpenApiServer.find(sup, "dishes", "id", line.get("id").getAsInt());
			id = line.get("id").getAsInt();
			String name = line.has("name") ? line.get("name").getAsString() : String.valueOf(id);
			if (d == null || d.get("status").getAsInt() != 1
					|| (d.get("dish_type").getAsInt() != 0 && d.get("dish_type").getAsInt() != type)) {
				msg = name + "已下架";
			} else if (Math.abs(d.get("price").getAsDouble() - line.get("price").getAsDouble()) > 0.001) {
				msg = name + "价格已变为" + d.get("price").getAsDouble() + "元";
			} else if (line.get("number").getAsInt() <= 0) {
				msg = name + "数量有误";
			}
			if (msg != null) {
				break;
			}
		}
		if (msg == null) {
			return null;
		}
		JsonObject bad = new JsonObject();
		bad.addProperty("dish_id", id);
		bad.addProperty("message", msg);
		return bad;
	}

	/** number, dish_price, packing_price (takeout), send_price (delivery) and total_price of a checked cart. */
	private static JsonObject price(JsonObject sup, String dishList, int type, int sendType) {
		int number = 0;
		double dishes = 0, packing = 0;
		for (JsonElement e : JsonParser.parseString(dishList).getAsJsonArray()) {
			JsonObject d = OpenApiServer.find(sup, "dishes", "id", e.getAsJsonObject().get("id").getAsInt());
			int n = e.getAsJsonObject().get("number").getAsInt();
			number += n;
			dishes += n * d.get("price").getAsDouble();
			packing += type == 1 ? n * d.get("packing_price").getAsDouble() : 0;
		}
		double send = type == 1 && sendType == 2 ? sup.getAsJsonObject("takeout").get("delivery_price").getAsDouble() : 0;
		JsonObject p = new JsonObject();
		p.addProperty("number", number);
		p.addProperty("dish_price", dishes);
		p.addProperty("packing_price", packing);
		p.addProperty("send_price", send);
		p.addProperty("total_price", Math.round((dishes + packing + send) * 100) / 100.0);
		return p;
	}

	private static void saveConsignee(JsonObject sup, OpenApiServer.Req r, String name, String mobile, String address,
			String remarks) {
		JsonArray all = OpenApiServer.arr(sup, "consignees");
		JsonObject c = null;
		for (JsonElement e : all) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("mobile").getAsString().equals(mobile) && o.get("address").getAsString().equals(address)) {
				c = o;
			}
		}
		if (c == null) {
			c = new JsonObject();
			c.addProperty("id", String.valueOf(all.size() + 1));
			all.add(c);
		}
		c.addProperty("name", name);
		c.addProperty("mobile", mobile);
		c.addProperty("address", address);
		c.addProperty("remarks", remarks);
		c.addProperty("invoice_name", r.param("invoice_name") == null ? "" : r.param("invoice_name"));
		c.addProperty("send_type", r.intParam("send_type", 1));
		c.addProperty("payment_type", r.intParam("payment_type", 1));
		c.addProperty("gender", r.intParam("gender", 0));
		c.addProperty("city", r.param("city") == null ? "" : r.param("city"));
		c.addProperty("district_id", r.intParam("district_id", 0));
		c.addProperty("district_name", r.param("district_name") == null ? "" : r.param("district_name"));
	}

	/**
	 * Today and tomorrow, in that order, as the app counts the days; each with its quarter-hour slots within the delivery
	 * periods (today's from now plus the dispatch period, none left late in the day).
	 */
	private static JsonArray sendTimes(JsonObject sup) {
		JsonObject t = sup.getAsJsonObject("takeout");
		JsonArray periods = t.get("dispatch_meal_mode").getAsBoolean() ? new JsonArray() : t.getAsJsonArray("dispatch_meal_info").deepCopy();
		if (periods.size() == 0) {
			JsonObject all = new JsonObject();
			all.addProperty("dispatch_start_time", "00:00");
			all.addProperty("dispatch_end_time", "23:59");
			periods.add(all);
		}
		JsonArray days = new JsonArray();
		Calendar now = Calendar.getInstance();
		int earliest = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + t.get("dispatch_period").getAsInt();
		for (int day = 0; day < 2; day++) {
			JsonArray slots = new JsonArray();
			for (JsonElement pe : periods) {
				int from = minutes(pe.getAsJsonObject().get("dispatch_start_time").getAsString());
				int to = minutes(pe.getAsJsonObject().get("dispatch_end_time").getAsString());
				for (int m = from; m <= to; m += 15) {
					if (day > 0 || m >= earliest) {
						JsonObject slot = new JsonObject();
						slot.addProperty("time", String.format("%02d:%02d", m / 60, m % 60));
						slots.add(slot);
					}
				}
			}
			JsonObject d = new JsonObject();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, day);
			d.addProperty("time_title", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
			d.add("time_list", slots);
			days.add(d);
		}
		return days;
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}
}
