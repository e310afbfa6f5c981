/*
 * Stand-in for the app's open-API server: the restaurant profile: read and edit, photo and licence
 * uploads, region and cuisine lists, profile check, audit submission, the "my restaurant" overview
 * and the older service switches. The audit itself is nobody's job here: a submitted profile stays "auditing"
 * (check_code 3) until a test sets another state.
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * All routes read and write fields of the supplier object from r.supplier(), except the
 * health-licence upload, which takes the supplier id from the last path segment. missing() joins
 * the absent required fields with "、" and drops the leading separator. RegisteredNotify, audit
 * submission and my_restaurant all depend on it, so check_code moves to 3 only when missing()
 * returns null.
 */
class ProfileApi {

	static void register(final OpenApiServer s) {
		s.on("GET /suppliers/query_restaurant", r -> {
			JsonObject sup = r.supplier(), o = OpenApiServer.resultCodeOk();
			for (String k : new String[] { "supplier_phone", "restaurant_name", "province_region_code", "city_region_code",
					"restaurant_address", "restaurant_phone", "address_coordinate", "open_obj", "check_code", "check_info" }) {
				o.add(k, sup.get(k));
			}
			JsonArray cuisines = new JsonArray();
			for (JsonElement id : sup.getAsJsonArray("cuisines")) {
				cuisines.add(OpenApiServer.find(s.db, "cuisines", "ID", id.getAsInt()));
			}
			o.add("cuisines", cuisines);
			o.addProperty("restaurant_pic", sup.has("restaurant_pic") ? sup.get("restaurant_pic").getAsString() : "");
			o.addProperty("license_pic", sup.has("license_pic") ? sup.get("license_pic").getAsString() : "");
			o.addProperty("health_license_pic", sup.has("health_license_pic") ? sup.get("health_license_pic").getAsString() : "");
			return o;
		});

		// Empty picture paths keep the stored pictures; cuisines is a comma list of cuisine ids.
		s.on("POST /suppliers/edit", r -> {
			JsonObject sup = r.supplier();
			String name = r.param("supplier_name") == null ? "" : r.param("supplier_name").trim();
			if (name.isEmpty()) {
				return OpenApiServer.resultFail("请填写餐厅名称");
			}
			JsonArray open = JsonParser.parseString(r.param("open_obj") == null || r.param("open_obj").isEmpty() ? "[]"
					: r.param("open_obj")).getAsJsonArray();
			JsonArray cuisines = new JsonArray();
			for (String id : (r.param("cuisines") == null ? "" : r.param("cuisines")).split(",")) {
				if (!id.trim().isEmpty() && OpenApiServer.find(s.db, "cuisines", "ID", id.trim()) != null) {
					cuisines.add(Integer.parseInt(id.trim()));
				}
			}
			sup.addProperty("restaurant_name", name);
			String[][] keys = { { "province_region_code", "province_region_code" }, { "city_region_code", "city_region_code" },
					{ "address", "restaurant_address" }, { "address_coordinate", "address_coordinate" },
					{ "phone", "restaurant_phone" } };
			for (String[] k : keys) {
				sup.addProperty(k[1], r.param(k[0]) == null ? "" : r.param(k[0]));
			}
			sup.add("open_obj", open);
			sup.add("cuisines", cuisines);
			String[][] pics = { { "picture_path", "restaurant_pic" }, { "license_path", "license_pic" },
					{ "health_license_path", "health_license_pic" } };
			for (String[] k : pics) {
				if (r.param(k[0]) != null && !r.param(k[0]).isEmpty()) {
					sup.addProperty(k[1], r.param(k[0]));
				}
			}
			return OpenApiServer.resultOk();
		});

		// Checks the saved profile after an edit: {"result":complete,"message":text}; a complete profile not yet
		// approved goes to the audit (check_code 3).
		s.on("GET /suppliers/RegisteredNotify", r -> {
			JsonObject sup = r.supplier(), o = new JsonObject();
			String missing = missing(sup);
			o.addProperty("result", missing == null);
			o.addProperty("message", missing != null ? "资料不完整：请填写" + missing
					: sup.get("check_code").getAsInt() == 1 ? "餐厅资料已保存" : "餐厅资料已提交，请等待审核");
			if (missing == null && sup.get("check_code").getAsInt() != 1) {
				sup.addProperty("check_code", 3);
				sup.addProperty("check_info", "资料审核中");
			}
			return o;
		});

		s.on("POST /suppliers/submit/audit_info", r -> {
			JsonObject sup = r.supplier();
			if (missing(sup) != null) {
				JsonObject o = new JsonObject();
				o.addProperty("result_code", 1);
				return o;
			}
			sup.addProperty("check_code", 3);
			sup.addProperty("check_info", "资料审核中");
			return OpenApiServer.resultCodeOk();
		});

		s.on("POST /suppliers/my_restaurant", r -> {
			JsonObject sup = r.supplier(), d = new JsonObject();
			String missing = missing(sup);
			int shop = sup.getAsJsonObject("wechat_shop").get("wechat_shops_open_status_code").getAsInt();
			d.addProperty("restaurant_info_status", missing != null ? 0 : sup.get("check_code").getAsInt());
			d.addProperty("my_restaurant_hint", missing != null ? "请完善餐厅资料：" + missing : sup.get("check_info").getAsString());
			d.addProperty("small_store_status", shop == -1 ? 1 : 2);
			d.addProperty("microstore_url", shop == 1 ? "http://m." + sup.getAsJsonObject("wechat_shop")
					.get("wechat_shops_domain").getAsString() + ".weshop.example" : "");
			return OpenApiServer.statusOk(d);
		});

		// Older service screen: store 1 open / 2 closed, takeout 1 open / 2 closed / 3 not set up; audit 1 done / 2 auditing.
		s.on("GET /query/services_status", r -> {
			JsonObject sup = r.supplier(), o = OpenApiServer.resultCodeOk(), audit = sup.getAsJsonObject("service_audit");
			boolean set = sup.get("takeout_set").getAsBoolean();
			o.addProperty("restaurant_open_status", sup.get("open_status").getAsBoolean() ? 1 : 2);
			o.add("restaurant_open_audit", audit.get("1"));
			o.addProperty("takeout_open_status", StoreApi.business(sup, 1001).get("business_open_status").getAsBoolean() ? 1
					: set ? 2 : 3);
			o.add("takeout_open_audit", audit.get("2"));
			o.addProperty("takeout_setting_status", set);
			return o;
		});

		// A change request (service_type 1 store, 2 takeout) waits for the platform: the audit state becomes 2.
		s.on("POST /suppliers/apply/service_status", r -> {
			JsonObject audit = r.supplier().getAsJsonObject("service_audit");
			if (!audit.has(String.valueOf(r.intParam("service_type", 0)))) {
				JsonObject o = new JsonObject();
				o.addProperty("result_code", 1);
				return o;
			}
			audit.addProperty(String.valueOf(r.intParam("service_type", 0)), 2);
			return OpenApiServer.resultCodeOk();
		});

		OpenApiServer.Route upload = r -> {
			JsonObject sup = r.path.contains("uploadHealthLicensePhoto")
					? s.supplierById(Integer.parseInt(r.path.substring(r.path.lastIndexOf('/') + 1))) : r.supplier();
			JsonObject o = MenuApi.upload(r);
			if (sup != null) {
				sup.addProperty(r.path.contains("Health") ? "health_license_pic" : r.path.contains("License")
						? "license_pic" : "restaurant_pic", r.param("file"));
			}
			return o;
		};
		s.on("POST /picture/uploadSupplierPhoto/{sid}", upload);
		s.on("POST /picture/uploadLicensePhoto/{sid}", upload);
		s.on("POST /picture/uploadHealthLicensePhoto/{sid}", upload);

		s.on("GET /query/cuisines", r -> {
			r.supplier();
			JsonObject o = OpenApiServer.resultCodeOk();
			o.add("cuisines", s.db.get("cuisines"));
			return o;
		});

		s.on("GET /query/region_information", r -> {
			r.supplier();
			JsonObject o = OpenApiServer.resultCodeOk();
			o.add("region_info", s.db.get("regions"));
			return o;
		});
	}

	/** What the profile lacks for an audit (name, address, phone, cuisines, opening times), or null. */
	private static String missing(JsonObject sup) {
		StringBuilder sb = new StringBuilder();
		String[][] keys = { { "restaurant_name", "餐厅名称" }, { "restaurant_address", "地址" }, { "restaurant_phone", "电话" } };
		for (String[] k : keys) {
			sb.append(sup.get(k[0]).getAsString().trim().isEmpty() ? "、" + k[1] : "");
		}
		sb.append(sup.getAsJsonArray("cuisines").size() == 0 ? "、菜系" : "");
		sb.append(sup.getAsJsonArray("open_obj").size() == 0 ? "、营业时间" : "");
		return sb.length() == 0 ? null : sb.substring(1);
	}
}
