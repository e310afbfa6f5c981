/*
 * Stand-in for the app's open-API server: the menu: categories of takeout (type 1) or dine-in (type 2)
 * dishes with their counts, dishes by category and shelf state, add/edit/delete, on/off shelf, search and the dish
 * photo upload. A dish of dish_type 0 is offered in both; getDishList (ShopApi) sees the same dishes.
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MenuApi {

	static void register(final OpenApiServer s) {
		// dish_total counts the category's dishes in the asked shelf state (dish_statu 1 on sale, 0 off).
		s.on("GET /etkorders/{sid}/dish_category", r -> {
			JsonObject sup = r.supplier(), out = new JsonObject();
			int statu = r.intParam("dish_statu", 1);
			JsonArray values = new JsonArray();
			for (JsonObject c : categories(sup, r.intParam("type", 1))) {
				int total = 0;
				for (JsonElement e : OpenApiServer.arr(sup, "dishes")) {
					JsonObject d = e.getAsJsonObject();
					total += d.get("category_id").equals(c.get("category_id")) && d.get("status").getAsInt() == statu ? 1 : 0;
				}
				JsonObject v = new JsonObject();
				v.add("category_id", c.get("category_id"));
				v.add("category_name", c.get("category_name"));
				v.add("category_type", c.get("category_type"));
				v.addProperty("dish_total", total);
				values.add(v);
			}
			out.addProperty("dish_statu", statu);
			out.add("values", values);
			return out;
		});

		s.on("POST /etkorders/{sid}/add_dish_category", r -> {
			JsonObject sup = r.supplier();
			String name = r.param("dish_category_name") == null ? "" : r.param("dish_category_name").trim();
			int type = r.intParam("dish_category_type", 1);
			JsonObject bad = categoryName(sup, name, type, -1);
			if (bad != null) {
				return bad;
			}
			List<JsonObject> same = categories(sup, type);
			JsonObject c = new JsonObject();
			c.addProperty("category_id", nextId(sup, "categories", "category_id"));
			c.addProperty("category_name", name);
			c.addProperty("category_type", type);
			c.addProperty("category_order", same.isEmpty() ? 1 : same.get(same.size() - 1).get("category_order").getAsInt() + 1);
			OpenApiServer.arr(sup, "categories").add(c);
			return OpenApiServer.resultOk();
		});

		s.on("PUT /etkorders/{sid}/update_dish_category", r -> {
			JsonObject sup = r.supplier(), c = OpenApiServer.find(sup, "categories", "category_id", r.param("category_id"));
			String name = r.param("dish_category_name") == null ? "" : r.param("dish_category_name").trim();
			if (c == null) {
				return OpenApiServer.resultFail("分类不存在");
			}
			JsonObject bad = categoryName(sup, name, c.get("category_type").getAsInt(), c.get("category_id").getAsInt());
			if (bad != null) {
				return bad;
			}
			c.addProperty("category_name", name);
			return OpenApiServer.resultOk();
		});

		// A category that still holds dishes is kept.
		s.on("DELETE /etkorders/{sid}/delete_dish_category", r -> {
			JsonObject sup = r.supplier(), c = OpenApiServer.find(sup, "categories", "category_id", r.param("dish_category_id"));
			if (c == null || OpenApiServer.find(sup, "dishes", "category_id", c.get("category_id").getAsInt()) != null) {
				return OpenApiServer.resultFail(c == null ? "分类不存在" : "请先删除分类下的菜品");
			}
			OpenApiServer.arr(sup, "categories").remove(c);
			return OpenApiServer.resultOk();
		});

		// Dishes of a category in a shelf state (menu_statu), paged; with keywords, the matching dishes of every category.
		s.on("GET /etkorders/{sid}/menu", r -> {
			JsonObject sup = r.supplier(), out = new JsonObject();
			String kw = r.param("keywords");
			JsonObject c = kw != null ? null : OpenApiServer.find(sup, "categories", "category_id", r.param("category_id"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : OpenApiServer.arr(sup, "dishes")) {
				JsonObject d = e.getAsJsonObject();
				if (d.get("status").getAsInt() == r.intParam("menu_statu", 1) && (kw != null
						? !kw.trim().isEmpty() && d.get("name").getAsString().contains(kw.trim())
						: c != null && d.get("category_id").equals(c.get("category_id")))) {
					list.add(d);
				}
			}
			if (c == null && !list.isEmpty()) {
				c = OpenApiServer.find(sup, "categories", "category_id", list.get(0).get("category_id").getAsInt());
			}
			JsonArray dishes = new JsonArray();
			for (JsonObject d : OrderApi.page(r, list)) {
				JsonObject row = new JsonObject();
				row.add("id", d.get("id"));
				row.add("name", d.get("name"));
				row.add("price", d.get("price"));
				row.add("desc", d.get("description"));
				row.add("recommended", d.get("recommended"));
				row.add("isdiscount", d.get("discount"));
				row.add("menu_statu", d.get("status"));
				row.addProperty("pic", pic(s, d));
				row.add("type", d.get("dish_type"));
				dishes.add(row);
			}
			out.addProperty("category_id", c == null ? 0 : c.get("category_id").getAsInt());
			out.addProperty("category_name", c == null ? "" : c.get("category_name").getAsString());
			out.add("dishes", dishes);
			return out;
		});

		s.on("GET /etkorders/{sid}/dish_detail_info", r -> {
			JsonObject sup = r.supplier(), d = OpenApiServer.find(sup, "dishes", "id", r.param("dish_id"));
			if (d == null) {
				return new JsonObject();
			}
			JsonObject c = OpenApiServer.find(sup, "categories", "category_id", d.get("category_id").getAsInt()), o = new JsonObject();
			o.add("dish_id", d.get("id"));
			o.add("dish_category_id", d.get("category_id"));
			o.addProperty("dish_category", c == null ? "" : c.get("category_name").getAsString());
			o.add("dish_name", d.get("name"));
			o.add("dish_type", d.get("dish_type"));
			o.add("dish_price", d.get("price"));
			o.add("dish_packing_price", d.get("packing_price"));
			o.add("dish_hot_degree", d.get("hot_degree"));
			o.add("dish_recommend", d.get("recommended"));
			o.add("dish_vegetable", d.get("vegetable"));
			o.add("dish_description", d.get("description"));
			o.addProperty("dish_image_url", pic(s, d));
			return o;
		});

		s.on("POST /etkorders/{sid}/add_dish_info", r -> {
			JsonObject sup = r.supplier(), d = new JsonObject();
			d.addProperty("id", nextId(sup, "dishes", "id"));
			d.addProperty("discount", false);
			d.addProperty("description", "");
			d.addProperty("hot_degree", "");
			d.addProperty("packing_price", 0);
			d.addProperty("recommended", false);
			d.addProperty("vegetable", false);
			d.addProperty("status", r.intParam("dish_status", 1));
			String bad = edit(sup, d, r);
			if (bad != null) {
				return OpenApiServer.resultFail(bad);
			}
			OpenApiServer.arr(sup, "dishes").add(d);
			return OpenApiServer.resultOk();
		});

		// The full edit (DishManagerView) and the shelf toggle (dish_id and dish_status only) share this path.
		s.on("PUT /etkorders/{sid}/update_dish_info", r -> {
			JsonObject sup = r.supplier(), d = OpenApiServer.find(sup, "dishes", "id", r.param("dish_id"));
			if (d == null) {
				return OpenApiServer.resultFail("菜品不存在");
			}
			JsonObject copy = d.deepCopy();
			String bad = edit(sup, copy, r);
			if (bad != null) {
				return OpenApiServer.resultFail(bad);
			}
			for (String k : copy.keySet()) {
				d.add(k, copy.get(k));
			}
			return OpenApiServer.resultOk();
		});

		s.on("DELETE /etkorders/{sid}/delete_dish", r -> {
			JsonObject sup = r.supplier(), d = OpenApiServer.find(sup, "dishes", "id", r.param("dish_id"));
			if (d == null) {
				return OpenApiServer.resultFail("菜品不存在");
			}
			OpenApiServer.arr(sup, "dishes").remove(d);
			return OpenApiServer.resultOk();
		});

		// The frame keeps the uploaded file and serves it at the URL it puts in "file".
		s.on("POST /file/uploaddish", r -> {
			r.supplier();
			return upload(r);
		});
	}

	/** {"url":...} of a multipart upload, or 400 when the request held no file. */
	static JsonObject upload(OpenApiServer.Req r) {
		if (r.param("file") == null) {
			throw new OpenApiServer.Reply(400, OpenApiServer.err("invalid_request:没有文件"));
		}
		JsonObject o = new JsonObject();
		o.addProperty("url", r.param("file"));
		return o;
	}

	/** Applies the dish_* params present in the request; an error text when a value is wrong. */
	private static String edit(JsonObject sup, JsonObject d, OpenApiServer.Req r) {
		if (r.param("dish_category_id") != null) {
			JsonObject c = OpenApiServer.find(sup, "categories", "category_id", r.param("dish_category_id"));
			if (c == null) {
				return "分类不存在";
			}
			d.add("category_id", c.get("category_id"));
		}
		if (r.param("dish_type") != null) {
			d.addProperty("dish_type", r.intParam("dish_type", 0));
		}
		if (r.param("dish_name") != null) {
			if (r.param("dish_name").trim().isEmpty()) {
				return "菜品名称不能为空";
			}
			d.addProperty("name", r.param("dish_name").trim());
		}
		try {
			if (r.param("dish_price") != null) {
				d.addProperty("price", Double.parseDouble(r.param("dish_price")));
			}
			if (r.param("dish_packing_price") != null && !r.param("dish_packing_price").trim().isEmpty()) {
				d.addProperty("packing_price", Double.parseDouble(r.param("dish_packing_price")));
			}
		} catch (NumberFormatException e) {
			return "价格格式不正确";
		}
		if (!d.has("name") || !d.has("price") || !d.has("category_id") || !d.has("dish_type")) {
			return "请填写菜品名称、价格和分类";
		}
		String[][] keys = { { "dish_hot_degree", "hot_degree" }, { "dish_description", "description" } };
		for (String[] k : keys) {
			if (r.param(k[0]) != null) {
				d.addProperty(k[1], r.param(k[0]));
			}
		}
		if (r.param("dish_recommend") != null) {
			d.addProperty("recommended", Boolean.parseBoolean(r.param("dish_recommend")));
		}
		if (r.param("dish_vegetable") != null) {
			d.addProperty("vegetable", Boolean.parseBoolean(r.param("dish_vegetable")));
		}
		if (r.param("dish_status") != null) {
			d.addProperty("status", r.intParam("dish_status", 1));
		}
		if (r.param("url") != null && !r.param("url").isEmpty()) {
			d.addProperty("pic", r.param("url"));
		}
		return null;
	}

	/** The categories of a type in their order. */
	private static List<JsonObject> categories(JsonObject sup, int type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : OpenApiServer.arr(sup, "categories")) {
			if (e.getAsJsonObject().get("category_type").getAsInt() == type) {
				out.add(e.getAsJsonObject());
			}
		}
		out.sort((a, b) -> a.get("category_order").getAsInt() - b.get("category_order").getAsInt());
		return out;
	}

	/** R failure when the name is empty or another category of the type has it. */
	private static JsonObject categoryName(JsonObject sup, String name, int type, int selfId) {
		if (name.isEmpty()) {
			return OpenApiServer.resultFail("分类名称不能为空");
		}
		for (JsonObject c : categories(sup, type)) {
			if (c.get("category_name").getAsString().equals(name) && c.get("category_id").getAsInt() != selfId) {
				return OpenApiServer.resultFail("分类名称已存在");
			}
		}
		return null;
	}

	static int nextId(JsonObject owner, String key, String idKey) {
		int max = 0;
		for (JsonElement e : OpenApiServer.arr(owner, key)) {
			max = Math.max(max, e.getAsJsonObject().get(idKey).getAsInt());
		}
		return max + 1;
	}

	private static String pic(OpenApiServer s, JsonObject d) {
		return d.has("pic") ? d.get("pic").getAsString() : s.img("dish_" + d.get("id").getAsString());
	}
}
