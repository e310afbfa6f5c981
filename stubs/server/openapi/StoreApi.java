/*
 * Stand-in for the app's open-API server: the store's state as the dashboard reads it:
 * store status with business tiles and unhandled-order badges, open/close, businesses (apply/close),
 * takeout settings, e-delivery status, switch and application, the WeChat micro-shop, receipt ways, push binding.
 */
package openapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class StoreApi {

	static void register(final OpenApiServer s) {
		s.on("GET /query/store_status_update", r -> {
			JsonObject sup = r.supplier();
			JsonObject o = OpenApiServer.resultCodeOk();
			for (String k : new String[] { "restaurant_name", "supplier_phone", "restaurant_address", "nick_name",
					"is_old_supplier", "open_status", "tzxSystem", "check_code", "check_info" }) {
				o.add(k, sup.get(k));
			}
			o.addProperty("restaurant_url", sup.has("restaurant_pic") ? sup.get("restaurant_pic").getAsString() : "");
			o.addProperty("edaisong_open_status", sup.get("eds_status").getAsInt());
			int unread = 0;
			for (JsonElement m : OpenApiServer.arr(sup, "messages")) {
				unread += m.getAsJsonObject().get("is_read").getAsInt() == 0 ? 1 : 0;
			}
			o.addProperty("unread_message_count", unread);
			JsonArray bs = new JsonArray();
			for (JsonElement e : sup.getAsJsonArray("businesses")) {
				JsonObject b = e.getAsJsonObject().deepCopy();
				int id = b.get("business_id").getAsInt();
				b.remove("apply_code");
				b.addProperty("business_small_icon_url", s.img("business_" + id + "_small"));
				b.addProperty("business_large_icon_url", s.img("business_" + id + "_large"));
				StringBuilder orders = new StringBuilder(OrderApi.unhandled(s, sup, id));
				for (JsonObject p : PayApi.paid(sup, 0)) {
					if (id == 1004 && !p.get("is_read").getAsBoolean()) { // the cashier's: paid receipts not opened yet
						orders.append(orders.length() == 0 ? "" : ",").append(p.get("order_id").getAsString());
					}
				}
				b.addProperty("business_orders", orders.toString());
				bs.add(b);
			}
			o.add("businesses", bs);
			return o;
		});

		// open_status is the state the app shows now; the store switches to the other one.
		s.on("POST /suppliers/convert/open_status", r -> {
			JsonObject sup = r.supplier();
			sup.addProperty("open_status", !Boolean.parseBoolean(r.param("open_status")));
			return OpenApiServer.resultCodeOk();
		});

		s.on("GET /suppliers/takeout/query_business", r -> {
			JsonObject o = r.supplier().getAsJsonObject("takeout").deepCopy();
			o.addProperty("result_code", 0);
			return o;
		});

		s.on("GET /Query/GetEDaiSongStatus", r -> {
			JsonObject sup = r.supplier();
			JsonObject d = new JsonObject();
			d.add("eds_status", sup.get("eds_status"));
			d.add("eds_switch_status", sup.get("eds_switch_status"));
			return OpenApiServer.statusOk(d);
		});

		s.on("GET /suppliers/getReceiptWayList", r -> {
			r.supplier();
			JsonObject o = OpenApiServer.statusOk();
			o.add("payment_way_list", s.db.getAsJsonArray("receipt_ways"));
			JsonArray titles = new JsonArray();
			for (JsonElement e : s.db.getAsJsonArray("receipt_ways")) {
				JsonObject t = new JsonObject();
				t.add("payment_id", e.getAsJsonObject().get("payment_id"));
				t.add("payment_title", e.getAsJsonObject().get("payment_name"));
				titles.add(t);
			}
			o.add("payment_record_title_list", titles);
			return o;
		});

		// The waiters a dine-in order can be given to.
		s.on("GET /WaitStaff/GetAllActiveWaitersBySupplierId", r -> {
			JsonArray staff = new JsonArray();
			for (JsonElement e : OpenApiServer.arr(r.supplier(), "waitstaff")) {
				if (e.getAsJsonObject().get("active").getAsBoolean()) {
					JsonObject w = e.getAsJsonObject().deepCopy();
					w.remove("active");
					staff.add(w);
				}
			}
			JsonObject o = OpenApiServer.statusOk();
			o.add("waitstaff_list", staff);
			return o;
		});

		// Businesses with their apply state: -1 not applied, 0 applying, 1 open, 2 failed (e-delivery's follows eds_status).
		s.on("GET /query/queryBusinessOpenStatus", r -> {
			JsonObject sup = r.supplier(), o = OpenApiServer.statusOk();
			JsonArray list = new JsonArray();
			for (JsonElement e : sup.getAsJsonArray("businesses")) {
				if (e.getAsJsonObject().get("business_id").getAsInt() < 2000) {
					list.add(info(sup, e.getAsJsonObject()));
				}
			}
			o.add("business_list", list);
			return o;
		});

		// apply_status 1 applies (the platform then reviews it: state 0), 2 closes the business.
		s.on("POST /query/modifyBusinessOpenStatus", r -> {
			JsonObject sup = r.supplier(), b = business(sup, r.intParam("business_id", 0));
			int code = b == null ? 0 : info(sup, b).get("business_open_status_code").getAsInt(), to = r.intParam("apply_status", 0);
			if (b == null || (to == 1 && code != -1 && code != 2) || (to == 2 && code == -1) || (to != 1 && to != 2)) {
				return OpenApiServer.statusFail(b == null ? "业务不存在" : "业务当前状态不能进行此操作");
			}
			b.addProperty("apply_code", to == 1 ? 0 : -1);
			b.addProperty("business_open_status", false);
			if (b.get("business_id").getAsInt() == 1006) {
				sup.addProperty("eds_status", to == 1 ? 3 : -1);
				sup.addProperty("eds_switch_status", 0);
			}
			return OpenApiServer.statusOk(info(sup, b));
		});

		// Older takeout switch: business_status is the current state, the takeout business turns to the other one.
		s.on("POST /suppliers/convert/business_status", r -> {
			JsonObject sup = r.supplier(), b = business(sup, 1001);
			if (!Boolean.parseBoolean(r.param("business_status")) && !sup.get("takeout_set").getAsBoolean()) {
				JsonObject o = new JsonObject();
				o.addProperty("result_code", 1);
				return o;
			}
			b.addProperty("business_open_status", !Boolean.parseBoolean(r.param("business_status")));
			b.remove("apply_code");
			return OpenApiServer.resultCodeOk();
		});

		// Saves the takeout service settings; a third-party logistics (1, 2) brings its own prices, period and area.
		s.on("POST /suppliers/takeout/open_business", r -> {
			JsonObject sup = r.supplier(), t = sup.getAsJsonObject("takeout").deepCopy(), o = new JsonObject();
			sup.add("takeout_sent", new Gson().toJsonTree(r.params)); // the last save as the app sent it
			int logistics = r.intParam("logistics", 0);
			try {
				if (logistics == 0) {
					t.addProperty("origin_price", Double.parseDouble(r.param("origin_price")));
					t.addProperty("delivery_price", Integer.parseInt(r.param("delivery_price")));
					t.addProperty("dispatch_period", Integer.parseInt(r.param("dispatch_period")));
					t.addProperty("dispatch_area_mode", r.intParam("dispatch_area_mode", 0));
					t.addProperty("dispatch_area", r.param("dispatch_area") == null ? "" : r.param("dispatch_area"));
				} else {
					JsonObject preset = s.db.getAsJsonObject("logistics_presets").getAsJsonObject(String.valueOf(logistics));
					for (String k : preset.keySet()) {
						t.add(k, preset.get(k));
					}
				}
				t.addProperty("logistics", logistics);
				t.addProperty("payment", r.intParam("payment", 0));
				t.addProperty("dispatch_meal_mode", Boolean.parseBoolean(r.param("dispatch_meal_mode")));
				String meals = r.param("dispatch_meal_info");
				t.add("dispatch_meal_info", meals == null || meals.isEmpty() ? new JsonArray() : JsonParser.parseString(meals));
				t.addProperty("is_invoice", Boolean.parseBoolean(r.param("is_invoice")));
			} catch (RuntimeException e) {
				o.addProperty("result_code", 1);
				o.addProperty("result_detail", "设置有误，请检查后重试");
				return o;
			}
			if (!t.get("dispatch_meal_mode").getAsBoolean() && t.getAsJsonArray("dispatch_meal_info").size() == 0) {
				o.addProperty("result_code", 1);
				o.addProperty("result_detail", "请设置配送时间段");
				return o;
			}
			sup.add("takeout", t);
			sup.addProperty("takeout_set", true);
			o.addProperty("result_code", 0);
			o.addProperty("result_detail", "保存成功");
			return o;
		});

		s.on("GET /suppliers/takeout/query_logistics", r -> {
			JsonObject sup = r.supplier(), o = OpenApiServer.resultCodeOk();
			JsonObject from = r.intParam("logistics", 0) == 0 ? sup.getAsJsonObject("takeout")
					: s.db.getAsJsonObject("logistics_presets").getAsJsonObject(String.valueOf(r.intParam("logistics", 0)));
			if (from == null) {
				o.addProperty("result_code", 1);
				return o;
			}
			for (String k : new String[] { "origin_price", "delivery_price", "dispatch_period", "dispatch_area_mode", "dispatch_area" }) {
				o.add(k, from.get(k));
			}
			return o;
		});

		// ---- e-delivery: eds_status 1 open, -1 not opened, 3 applying, 4 refused; the switch only when open ----
		s.on("POST /JwkAccessEds/setEdsSelecteStatus", r -> {
			JsonObject sup = r.supplier();
			if (sup.get("eds_status").getAsInt() != 1) {
				return OpenApiServer.statusFail("e代送尚未开通");
			}
			sup.addProperty("eds_switch_status", Boolean.parseBoolean(r.param("status")) ? 1 : 0);
			return OpenApiServer.statusOk();
		});

		// The phone's SMS code (from /sms/authcode) must match; the application then waits for review.
		s.on("POST /JwkAccessEds/applyRegisterEDaiSong", r -> {
			JsonObject sup = s.supplierById(r.intParam("supplier_id", -1));
			if (sup == null) {
				return OpenApiServer.resultFail("商户不存在");
			}
			if (!AccountApi.codeMatches(s, r.param("mobile"), r.param("authcode"))) {
				return OpenApiServer.resultFail("验证码错误");
			}
			int eds = sup.get("eds_status").getAsInt();
			if (eds == 1 || eds == 3) {
				return OpenApiServer.resultFail(eds == 1 ? "e代送已开通" : "申请审核中，请耐心等待");
			}
			s.db.getAsJsonObject("sms_codes").remove(r.param("mobile"));
			sup.addProperty("eds_status", 3);
			sup.addProperty("eds_mobile", r.param("mobile"));
			return OpenApiServer.resultOk();
		});

		// ---- WeChat micro-shop: -1 not set up, 0 under review, 1 done (then it cannot change) ----
		s.on("GET /suppliers/queryWeChatShopsStatus", r -> OpenApiServer.statusOk(wechat(s, r.supplier())));

		s.on("POST /suppliers/applyCreateWeChatShops", r -> {
			JsonObject sup = r.supplier(), shop = sup.getAsJsonObject("wechat_shop");
			String domain = r.param("wechat_shops_domain") == null ? "" : r.param("wechat_shops_domain").trim();
			String title = r.param("wechat_shops_title") == null ? "" : r.param("wechat_shops_title").trim();
			String msg = shop.get("wechat_shops_open_status_code").getAsInt() == 1 ? "微店设置已完成，不可更改"
					: domain.isEmpty() || title.isEmpty() ? "请填写微店域名和标题" : null;
			for (JsonElement e : s.db.getAsJsonArray("suppliers")) {
				JsonObject other = e.getAsJsonObject();
				if (msg == null && other != sup && other.getAsJsonObject("wechat_shop").get("wechat_shops_domain").getAsString().equals(domain)) {
					msg = "该域名已被使用";
				}
			}
			if (msg != null) {
				JsonObject o = OpenApiServer.statusFail(msg);
				o.addProperty("msg", msg);
				return o;
			}
			JsonArray banners = new JsonArray();
			for (JsonElement e : JsonParser.parseString(r.param("wechat_shops_banners") == null ? "[]" : r.param("wechat_shops_banners")).getAsJsonArray()) {
				JsonObject b = new JsonObject();
				b.add("image_no", e.getAsJsonObject().get("image_no"));
				b.add("image_path", e.getAsJsonObject().get("image_path"));
				banners.add(b);
			}
			shop.addProperty("wechat_shops_domain", domain);
			shop.addProperty("wai_mai_domain", r.param("wai_mai_domain") == null ? "" : r.param("wai_mai_domain").trim());
			shop.addProperty("wechat_shops_title", title);
			shop.addProperty("wechat_shops_describe", r.param("wechat_shops_describe") == null ? "" : r.param("wechat_shops_describe"));
			shop.addProperty("apply_business_show_list", r.param("apply_business_show_list") == null ? "" : r.param("apply_business_show_list"));
			shop.add("wechat_shops_banners", banners);
			shop.addProperty("wechat_shops_open_status_code", 0);
			shop.addProperty("wechat_shops_open_status_msg", "审核中");
			return OpenApiServer.statusOk(wechat(s, sup));
		});

		s.on("POST /picture/WechatShopsUpload/{sid}", r -> {
			r.supplier();
			return MenuApi.upload(r);
		});

		// action 1 binds the push client id to the supplier, action 2 unbinds it.
		s.on("POST /pushUserMap", r -> {
			if (r.param("client_id") == null || r.param("client_id").isEmpty() || s.supplierById(r.intParam("supplier_id", -1)) == null) {
				return OpenApiServer.resultFail("参数错误");
			}
			JsonArray bindings = s.db.getAsJsonArray("push_bindings");
			for (int i = bindings.size() - 1; i >= 0; i--) {
				if (bindings.get(i).getAsJsonObject().get("client_id").getAsString().equals(r.param("client_id"))) {
					bindings.remove(i);
				}
			}
			if ("1".equals(r.param("action"))) {
				JsonObject b = new JsonObject();
				b.addProperty("supplier_id", r.intParam("supplier_id", -1));
				b.addProperty("client_id", r.param("client_id"));
				bindings.add(b);
			}
			return OpenApiServer.resultOk();
		});
	}

	static JsonObject business(JsonObject sup, int id) {
		return OpenApiServer.find(sup, "businesses", "business_id", id);
	}

	/** FunctionID of a business in the micro-shop's show list. */
	private static final int[][] FUNCTIONS = { { 1001, 0 }, { 1002, 1 }, { 1003, 2 }, { 1004, 4 }, { 1005, 5 } };

	/** A business as BusinessInfo, its state from apply_code, its open flag or (e-delivery) eds_status. */
	private static JsonObject info(JsonObject sup, JsonObject b) {
		int id = b.get("business_id").getAsInt(), eds = sup.get("eds_status").getAsInt(), function = -1;
		int code = id == 1006 ? (eds == 1 ? 1 : eds == 3 ? 0 : eds == 4 ? 2 : -1) : b.has("apply_code")
				? b.get("apply_code").getAsInt() : b.get("business_open_status").getAsBoolean() ? 1 : -1;
		for (int[] f : FUNCTIONS) {
			function = f[0] == id ? f[1] : function;
		}
		JsonObject o = new JsonObject();
		o.addProperty("business_id", id);
		o.add("business_name", b.get("business_name"));
		o.addProperty("business_open_status_code", code);
		o.addProperty("business_open_status_msg", code == 1 ? "已开通" : code == 0 ? "审核中" : code == 2 ? "开通失败" : "未开通");
		o.add("takeout_serveice_setting_status", sup.get("takeout_set"));
		o.addProperty("FunctionID", function);
		o.addProperty("isShowed", function >= 0 && ("," + sup.getAsJsonObject("wechat_shop").get("apply_business_show_list")
				.getAsString() + ",").contains("," + function + ","));
		o.addProperty("business_open_fail_cause", code == 2 ? "资料审核未通过" : "");
		return o;
	}

	/** The micro-shop as WechatInfo: its settings, the businesses it can show and its banners with their URLs. */
	private static JsonObject wechat(OpenApiServer s, JsonObject sup) {
		JsonObject d = sup.getAsJsonObject("wechat_shop").deepCopy();
		JsonArray list = new JsonArray();
		for (int[] f : FUNCTIONS) {
			if (business(sup, f[0]) != null) {
				list.add(info(sup, business(sup, f[0])));
			}
		}
		d.add("business_show_status_list", list);
		for (JsonElement e : d.getAsJsonArray("wechat_shops_banners")) {
			String path = e.getAsJsonObject().get("image_path").getAsString();
			e.getAsJsonObject().addProperty("full_image_path", path.startsWith("http") ? path : s.base + path);
		}
		return d;
	}
}
