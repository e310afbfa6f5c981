/*
 * Stand-in for the app's open-API server: the orders it holds for the restaurant's cashier box. The app
 * asks without a token (VolleyTool), so orders are found by number among all suppliers.
 */
package openapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TzxApi {

	private TzxApi() {
	}

	static void register(final OpenApiServer s) {
		// orderType 1 takeout, 2 dine-in; the order as held, with etsOrderNo for the box.
		s.on("GET /TianZX/GetOrder", r -> {
			JsonObject o = order(s, r.intParam("orderType", 0) == 2 ? "inside_orders" : "takeout_orders", r.param("orderNumber"));
			JsonObject out = new JsonObject();
			if (o == null) {
				out.addProperty("code", "0");
				out.addProperty("msg", "订单不存在");
				return out;
			}
			JsonObject result = o.deepCopy();
			result.addProperty("etsOrderNo", r.param("orderNumber"));
			result.addProperty("orderType", r.intParam("orderType", 0));
			out.addProperty("code", "1");
			out.add("result", result);
			return out;
		});

		// The box took the order: its state and the box's own number are kept with the order.
		s.on("GET /TianZX/UpdateOrder", r -> {
			JsonObject o = order(s, "takeout_orders", r.param("orderNumber"));
			o = o == null ? order(s, "inside_orders", r.param("orderNumber")) : o;
			JsonObject out = new JsonObject();
			if (o != null) {
				o.addProperty("tzx_push_status", r.intParam("pushStatus", 0));
				o.addProperty("tzx_order_no", r.param("otherOrderNumber"));
			}
			out.addProperty("code", o == null ? "0" : "1");
			return out;
		});
	}

	private static JsonObject order(OpenApiServer s, String kind, String number) {
		for (JsonElement sup : s.db.getAsJsonArray("suppliers")) {
			JsonObject o = OpenApiServer.find(sup.getAsJsonObject(), kind, "order_number", number);
			if (o != null) {
				return o;
			}
		}
		return null;
	}
}
