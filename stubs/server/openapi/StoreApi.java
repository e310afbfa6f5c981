/*
 * Stand-in for the app's open-API server: the store's state as the dashboard reads it (api.md §4.2, §4.3, §4.13,
 * §4.16): store status with business tiles and unhandled-order badges, open/close, takeout settings, e-delivery
 * status, receipt ways, push binding.
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class StoreApi {

	static void register(final OpenApiServer s) {
		s.on("GET /query/store_status_update", r -> {
			JsonObject sup = r.supplier();
			JsonObject o = OpenApiServer.c();
			for (String k : new String[] { "restaurant_name", "supplier_phone", "restaurant_address", "nick_name",
					"is_old_supplier", "open_status", "tzxSystem", "check_code", "check_info" }) {
				o.add(k, sup.get(k));
			}
			o.addProperty("restaurant_url", sup.has("restaurant_pic") ? sup.get("restaurant_pic").getAsString()
					: s.img("restaurant_" + sup.get("supplier_id")));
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
				b.addProperty("business_small_icon_url", s.img("business_" + id + "_small"));
				b.addProperty("business_large_icon_url", s.img("business_" + id + "_large"));
				b.addProperty("business_orders", OrderApi.unhandled(s, sup, id));
				bs.add(b);
			}
			o.add("businesses", bs);
			return o;
		});

		// open_status is the state the app shows now; the store switches to the other one.
		s.on("POST /suppliers/convert/open_status", r -> {
			JsonObject sup = r.supplier();
			sup.addProperty("open_status", !Boolean.parseBoolean(r.p("open_status")));
			return OpenApiServer.c();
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
			return OpenApiServer.s(d);
		});

		s.on("GET /suppliers/getReceiptWayList", r -> {
			r.supplier();
			JsonObject o = OpenApiServer.s();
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
			JsonObject o = OpenApiServer.s();
			o.add("waitstaff_list", staff);
			return o;
		});

		// action 1 binds the push client id to the supplier, action 2 unbinds it.
		s.on("POST /pushUserMap", r -> {
			if (r.p("client_id") == null || r.p("client_id").isEmpty() || s.supplierById(r.i("supplier_id", -1)) == null) {
				return OpenApiServer.no("参数错误");
			}
			JsonArray bindings = s.db.getAsJsonArray("push_bindings");
			for (int i = bindings.size() - 1; i >= 0; i--) {
				if (bindings.get(i).getAsJsonObject().get("client_id").getAsString().equals(r.p("client_id"))) {
					bindings.remove(i);
				}
			}
			if ("1".equals(r.p("action"))) {
				JsonObject b = new JsonObject();
				b.addProperty("supplier_id", r.i("supplier_id", -1));
				b.addProperty("client_id", r.p("client_id"));
				bindings.add(b);
			}
			return OpenApiServer.ok();
		});
	}
}
