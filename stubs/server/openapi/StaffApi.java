/*
 * Stand-in for the app's open-API server: waiters and statistics. A deleted waiter stays
 * (inactive) for the orders that name it. Every figure is computed from the orders, receipts and used coupons the
 * supplier holds, over the asked period: query_type 0 today, 1 yesterday, 2 start_date..end_date (yyyy-MM-dd).
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class StaffApi {

	static void register(final OpenApiServer s) {
		s.on("GET /WaitStaff/QueryWaitStaffsBySupplierId", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : OpenApiServer.arr(r.supplier(), "waitstaff")) {
				if (e.getAsJsonObject().get("active").getAsBoolean()) {
					list.add(staff(e.getAsJsonObject()));
				}
			}
			JsonArray page = new JsonArray();
			for (JsonObject w : OrderApi.page(r, list)) {
				page.add(w);
			}
			JsonObject d = new JsonObject();
			d.add("waitstaff_list", page);
			d.addProperty("total_count", list.size());
			return OpenApiServer.statusOk(d);
		});

		// Create (no waitstaff_id) or update; name and number are required, the number is unique among active waiters.
		OpenApiServer.Route save = r -> {
			JsonObject sup = r.supplier(), w = null;
			String name = r.param("waitstaff_name") == null ? "" : r.param("waitstaff_name").trim();
			String number = r.param("waitstaff_number") == null ? "" : r.param("waitstaff_number").trim();
			if (r.path.endsWith("UpdateWaitStaff")) {
				w = OpenApiServer.find(sup, "waitstaff", "waitstaff_id", r.param("waitstaff_id"));
				if (w == null || !w.get("active").getAsBoolean()) {
					return OpenApiServer.statusFail("服务员不存在");
				}
			}
			if (name.isEmpty() || number.isEmpty()) {
				return OpenApiServer.statusFail("请填写服务员姓名和工号");
			}
			for (JsonElement e : OpenApiServer.arr(sup, "waitstaff")) {
				JsonObject o = e.getAsJsonObject();
				if (o != w && o.get("active").getAsBoolean() && o.get("waitstaff_number").getAsString().equals(number)) {
					return OpenApiServer.statusFail("工号" + number + "已存在");
				}
			}
			if (w == null) {
				w = new JsonObject();
				w.addProperty("waitstaff_id", MenuApi.nextId(sup, "waitstaff", "waitstaff_id"));
				w.addProperty("active", true);
				OpenApiServer.arr(sup, "waitstaff").add(w);
			}
			w.addProperty("waitstaff_name", name);
			w.addProperty("waitstaff_number", number);
			return OpenApiServer.statusOk(staff(w));
		};
		s.on("POST /WaitStaff/CreateWaitStaff", save);
		s.on("POST /WaitStaff/UpdateWaitStaff", save);

		s.on("GET /WaitStaff/DeleteWaitStaffById", r -> {
			JsonObject w = OpenApiServer.find(r.supplier(), "waitstaff", "waitstaff_id", r.param("waitstaff_id"));
			if (w == null || !w.get("active").getAsBoolean()) {
				return OpenApiServer.statusFail("服务员不存在");
			}
			w.addProperty("active", false);
			return OpenApiServer.statusOk();
		});

		// Dine-in orders accepted or completed in the period, counted per waiter (status 0 active, 1 deleted).
		s.on("POST /WaitStaff/achievement", r -> {
			JsonObject sup = r.supplier(), out = new JsonObject();
			String[] period = period(r);
			if (period == null) {
				out.addProperty("result_code", 0);
				return out;
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			int total = 0;
			for (JsonElement we : OpenApiServer.arr(sup, "waitstaff")) {
				JsonObject w = we.getAsJsonObject(), row = new JsonObject();
				int count = 0;
				for (JsonElement oe : OpenApiServer.arr(sup, "inside_orders")) {
					JsonObject o = oe.getAsJsonObject();
					int st = o.get("status").getAsInt();
					count += o.get("waitstaff_id").equals(w.get("waitstaff_id")) && (st == 2 || st == 3)
							&& in(o.get("order_time").getAsString(), period) ? 1 : 0;
				}
				if (w.get("active").getAsBoolean() || count > 0) {
					row.add("employee_name", w.get("waitstaff_name"));
					row.addProperty("status", w.get("active").getAsBoolean() ? 0 : 1);
					row.add("employee_num", w.get("waitstaff_number"));
					row.addProperty("order_count", count);
					rows.add(row);
					total += count;
				}
			}
			rows.sort((a, b) -> b.get("order_count").getAsInt() - a.get("order_count").getAsInt());
			JsonArray list = new JsonArray();
			for (JsonObject row : OrderApi.page(r, rows)) {
				list.add(row);
			}
			out.addProperty("result_code", 1);
			out.add("dataList", list);
			out.addProperty("total_order", total);
			return out;
		});

		// Count and takings per kind: 0 dine-in, 1 takeout, 2 group-buy coupons, 3 receipts.
		s.on("GET /suppliers/statistics", r -> {
			JsonObject sup = r.supplier();
			String[] period = period(r);
			if (period == null) {
				JsonObject o = new JsonObject();
				o.addProperty("result_code", 1);
				return o;
			}
			JsonArray stats = new JsonArray();
			JsonArray names = s.db.getAsJsonArray("finance_features");
			for (int type = 0; type <= 3; type++) {
				int count = 0;
				double total = 0;
				for (JsonObject rec : records(s, sup)) {
					if (rec.get("business_type").getAsInt() == type && in(rec.get("payment_date").getAsString(), period)) {
						count++;
						total += rec.get("customer_total").getAsDouble();
					}
				}
				JsonObject st = new JsonObject();
				st.addProperty("business_type", type);
				st.add("business_name", OpenApiServer.find(s.db, "finance_features", "feature_id", type).get("feature_name"));
				st.addProperty("count", count);
				st.addProperty("total", OrderApi.round(total));
				stats.add(st);
			}
			JsonObject o = OpenApiServer.resultCodeOk();
			o.add("statistics", stats);
			return o;
		});

		s.on("GET /FinancialStatistics/GetQueryParameterList", r -> {
			r.supplier();
			JsonObject o = new JsonObject();
			JsonArray ways = new JsonArray();
			for (Object[] w : new Object[][] { { 0, "全部" }, { 1, "现金收款" }, { 7, "刷卡收款" } }) {
				JsonObject way = new JsonObject();
				way.addProperty("payment_id", (Integer) w[0]);
				way.addProperty("payment_name", (String) w[1]);
				ways.add(way);
			}
			ways.addAll(s.db.getAsJsonArray("receipt_ways"));
			o.add("businessTypeList", s.db.get("finance_features"));
			o.add("paymentMethodList", ways);
			return o;
		});

		// The records of the period, business_type 4 = all kinds, payment_id 0 = all ways; newest first, paged.
		s.on("POST /FinancialStatistics/GetFinancialStatisticsList", r -> {
			JsonObject sup = r.supplier(), o = new JsonObject();
			String[] period = period(r);
			if (period == null) {
				o.addProperty("result_code", 1);
				o.addProperty("message", "请选择查询日期");
				return o;
			}
			int type = r.intParam("business_type", 4), pay = r.intParam("payment_id", 0);
			List<JsonObject> list = new ArrayList<JsonObject>();
			double total = 0;
			for (JsonObject rec : records(s, sup)) {
				if ((type == 4 || rec.get("business_type").getAsInt() == type) && (pay == 0 || rec.get("payment_id").getAsInt() == pay)
						&& in(rec.get("payment_date").getAsString(), period)) {
					list.add(rec);
					total += rec.get("customer_total").getAsDouble();
				}
			}
			list.sort((a, b) -> b.get("payment_date").getAsString().compareTo(a.get("payment_date").getAsString()));
			JsonArray rows = new JsonArray();
			for (JsonObject rec : OrderApi.page(r, list)) {
				rows.add(rec);
			}
			o.addProperty("result_code", 0);
			o.addProperty("order_count", list.size());
			o.addProperty("total", OrderApi.round(total));
			o.add("dataList", rows);
			return o;
		});
	}

	private static JsonObject staff(JsonObject w) {
		JsonObject o = w.deepCopy();
		o.remove("active");
		return o;
	}

	/** {from, to} days of the query, or null when a date query lacks its dates. */
	private static String[] period(OpenApiServer.Req r) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		int type = r.intParam("query_type", 0);
		if (type == 2) {
			return r.param("start_date") == null || r.param("end_date") == null ? null
					: new String[] { r.param("start_date"), r.param("end_date") };
		}
		String day = f.format(new Date(System.currentTimeMillis() - (type == 1 ? 86400000L : 0)));
		return new String[] { day, day };
	}

	private static boolean in(String time, String[] period) {
		String day = time.length() < 10 ? time : time.substring(0, 10);
		return day.compareTo(period[0]) >= 0 && day.compareTo(period[1]) <= 0;
	}

	/** Every finished sale as a FinanceStatisticsOrder: completed dine-in and takeout orders, used coupons, paid receipts. */
	private static List<JsonObject> records(OpenApiServer s, JsonObject sup) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : OpenApiServer.arr(sup, "inside_orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("status").getAsInt() == 3) {
				out.add(record(s, sup, 0, o.get("order_number").getAsString(), o.get("order_time").getAsString(),
						o.get("paymentmethod_id").getAsInt(), o.get("paymentmethod_name").getAsString(),
						OrderApi.insideTotals(o).get("final_total_price").getAsDouble(), "", "", o.get("platform").getAsString()));
			}
		}
		for (JsonElement e : OpenApiServer.arr(sup, "takeout_orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("status").getAsInt() == 5) {
				String time = o.get("actual_send_time").getAsString().isEmpty() ? o.get("date_added").getAsString()
						: o.get("actual_send_time").getAsString();
				out.add(record(s, sup, 1, o.get("order_number").getAsString(), time, o.get("is_paid").getAsBoolean() ? 10 : 1,
						o.get("payment").getAsString(), OrderApi.takeoutTotals(o).get("customer_total").getAsDouble(), "", "",
						o.get("platform").getAsString()));
			}
		}
		for (JsonElement e : OpenApiServer.arr(sup, "coupons")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("used").getAsBoolean()) {
				out.add(record(s, sup, 2, c.get("order_no").getAsString(), c.get("date").getAsString(), 0, "团购券",
						c.get("price").getAsDouble(), c.get("code").getAsString(), "", c.get("platform").getAsString()));
			}
		}
		for (JsonObject p : PayApi.paid(sup, 0)) {
			JsonObject way = OpenApiServer.find(s.db, "receipt_ways", "payment_id", PayApi.method(p));
			out.add(record(s, sup, 3, p.get("order_id").getAsString(),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(PayApi.paidAt(p) * 1000)), PayApi.method(p),
					way.get("payment_name").getAsString(), p.get("amount").getAsDouble(), "", p.get("trade_id").getAsString(), "etk"));
		}
		return out;
	}

	private static JsonObject record(OpenApiServer s, JsonObject sup, int type, String number, String time, int payId,
			String payName, double total, String coupon, String trade, String platform) {
		JsonObject o = new JsonObject();
		o.addProperty("partner_id", sup.get("supplier_id").getAsString());
		o.addProperty("order_number", number);
		o.addProperty("business_type", type);
		o.addProperty("order_success_date", time);
		o.addProperty("payment_id", payId);
		o.addProperty("payment_name", payName);
		o.addProperty("customer_total", OrderApi.round(total));
		o.addProperty("coupon_no", coupon);
		o.addProperty("payment_date", time);
		o.addProperty("trade_code", trade);
		o.addProperty("order_source", s.db.getAsJsonObject("platforms").getAsJsonObject(platform).get("name").getAsString());
		return o;
	}
}
