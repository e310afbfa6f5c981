/*
 * Stand-in for the app's open-API server: version check, OAuth (code, password and refresh grants), SMS codes,
 * registration, password recovery and change, nickname, feedback and platform messages. Codes and tokens are the ones this server issued.
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class AccountApi {

	static void register(final OpenApiServer s) {
		final Set<String> codes = new HashSet<String>();
		final Random random = new Random();

		// Newest version the server offers; the app compares its version_code with its own.
		s.on("GET /apps/YOUR_APP_ID/etkversion", r -> {
			JsonObject v = s.db.getAsJsonObject("version").deepCopy();
			v.addProperty("download_url", s.base + "/files/etaoke-" + v.get("version_name").getAsString() + ".apk");
			s.files.put("/files/etaoke-" + v.get("version_name").getAsString() + ".apk", v.toString().getBytes("UTF-8"));
			return v;
		});

		s.on("GET /OAuth2/authorize", r -> {
			if (!"code".equals(r.param("response_type")) || !contains(s, "oauth_clients", r.param("client_id"))) {
				throw new OpenApiServer.Reply(400, OpenApiServer.err("invalid_client:未知的客户端"));
			}
			JsonObject o = new JsonObject();
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.add(code);
			o.addProperty("code", code);
			return o;
		});

		// Header "Basic <code from /OAuth2/authorize>"; grants password and refresh_token. A refresh issues a new pair;
		// the old access token stays valid until its own expiry.
		s.on("POST /OAuth2/token", r -> {
			String auth = r.ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Basic ") || !codes.contains(auth.substring(6))) {
				JsonObject e = new JsonObject();
				e.addProperty("code", 10001);
				e.addProperty("msg", "invalid_client:授权码无效");
				throw new OpenApiServer.Reply(401, e);
			}
			if ("refresh_token".equals(r.param("grant_type"))) {
				for (JsonObject t : s.tokens.values()) {
					if (t.get("refresh_token").getAsString().equals(r.param("refresh_token"))) {
						return s.issueToken(s.supplierById(t.get("supplier_id").getAsInt()));
					}
				}
				throw new OpenApiServer.Reply(400, OpenApiServer.err("invalid_grant:登录已失效，请重新登录"));
			}
			if (!"password".equals(r.param("grant_type"))) {
				throw new OpenApiServer.Reply(400, OpenApiServer.err("unsupported_grant_type:不支持的授权方式"));
			}
			JsonObject sup = s.supplierByMobile(r.param("username"));
			if (sup == null || !sup.get("password").getAsString().equals(r.param("password"))) {
				throw new OpenApiServer.Reply(400, OpenApiServer.err("invalid_grant:用户名或密码错误"));
			}
			return s.issueToken(sup);
		});

		// A new code is sent (kept in state "sms_codes" and printed, as the phone would receive it); the voice call reads it out.
		OpenApiServer.Route sms = r -> {
			String phone = r.param("phone");
			if (!s.db.get("app_key").getAsString().equals(r.param("appkey")) || phone == null || !phone.matches("1\\d{10}")) {
				return OpenApiServer.resultFail("手机号码格式不正确");
			}
			JsonObject held = new JsonObject();
			held.addProperty("code", String.format("%06d", random.nextInt(1000000)));
			held.addProperty("validated", false);
			s.db.getAsJsonObject("sms_codes").add(phone, held);
			System.out.println("open API stand-in: code " + held.get("code").getAsString() + " sent to " + phone);
			return OpenApiServer.resultOk();
		};
		s.on("POST /sms/authcode", sms);
		s.on("POST /sms/authcodevoicesms", sms);

		s.on("POST /user/validate", r -> {
			String mobile = r.param("mobile");
			if (s.supplierByMobile(mobile) != null) {
				return OpenApiServer.resultFail("该手机号已注册");
			}
			if (!codeMatches(s, mobile, r.param("authcode"))) {
				return OpenApiServer.resultFail("验证码错误");
			}
			s.db.getAsJsonObject("sms_codes").getAsJsonObject(mobile).addProperty("validated", true);
			return OpenApiServer.resultOk();
		});

		// The phone must have passed /user/validate (the app sends an empty authcode here).
		s.on("POST /business/register", r -> {
			String mobile = r.param("business_mobile");
			JsonObject held = s.db.getAsJsonObject("sms_codes").getAsJsonObject(mobile == null ? "" : mobile);
			if (s.supplierByMobile(mobile) != null) {
				return OpenApiServer.resultFail("该手机号已注册");
			}
			if (held == null || !held.get("validated").getAsBoolean()) {
				return OpenApiServer.resultFail("手机号未验证");
			}
			String pwd = r.param("business_password");
			if (pwd == null || pwd.length() < 6) {
				return OpenApiServer.resultFail("密码至少6位");
			}
			JsonObject sup = s.db.getAsJsonObject("new_supplier").deepCopy();
			int id = s.db.get("next_supplier_id").getAsInt();
			s.db.addProperty("next_supplier_id", id + 1);
			sup.addProperty("supplier_id", id);
			sup.addProperty("mobile", mobile);
			sup.addProperty("password", pwd);
			sup.addProperty("supplier_phone", mobile);
			sup.addProperty("restaurant_name", r.param("supplier_name") == null ? "" : r.param("supplier_name"));
			s.db.getAsJsonArray("suppliers").add(sup);
			s.db.getAsJsonObject("sms_codes").remove(mobile);
			JsonObject o = OpenApiServer.resultOk();
			o.addProperty("supplier_id", id);
			return o;
		});

		// Password recovery: mobile, authcode (from /sms/authcode) and the new password.
		s.on("POST /user/findpwd", r -> {
			String mobile = r.param("mobile");
			JsonObject sup = s.supplierByMobile(mobile);
			if (sup == null) {
				return OpenApiServer.resultFail("该手机号未注册");
			}
			if (!codeMatches(s, mobile, r.param("authcode"))) {
				return OpenApiServer.resultFail("验证码错误");
			}
			String pwd = r.param("password");
			if (pwd == null || pwd.length() < 6) {
				return OpenApiServer.resultFail("密码至少6位");
			}
			sup.addProperty("password", pwd);
			s.db.getAsJsonObject("sms_codes").remove(mobile);
			return OpenApiServer.resultOk();
		});

		// The old password must match; the new one then logs in.
		s.on("POST /user/modifypwd", r -> {
			JsonObject sup = r.supplier();
			if (!sup.get("password").getAsString().equals(r.param("oldpwd"))) {
				return OpenApiServer.resultFail("原密码错误");
			}
			if (r.param("password") == null || r.param("password").length() < 6) {
				return OpenApiServer.resultFail("密码至少6位");
			}
			sup.addProperty("password", r.param("password"));
			return OpenApiServer.resultOk();
		});

		s.on("POST /user/modifynick", r -> {
			JsonObject sup = r.supplier();
			if (r.param("nick") == null || r.param("nick").trim().isEmpty()) {
				return OpenApiServer.resultFail("昵称不能为空");
			}
			sup.addProperty("nick_name", r.param("nick").trim());
			return OpenApiServer.resultOk();
		});

		// Kept in state "feedback".
		s.on("POST /feedback", r -> {
			r.supplier();
			if (r.param("Content") == null || r.param("Content").trim().isEmpty()) {
				return OpenApiServer.resultFail("反馈内容不能为空");
			}
			JsonObject f = new JsonObject();
			for (String k : new String[] { "UserId", "EmailOrPhone", "Content", "Source" }) {
				f.addProperty(k, r.param(k) == null ? "" : r.param(k));
			}
			f.addProperty("time", OpenApiServer.now());
			OpenApiServer.arr(s.db, "feedback").add(f);
			return OpenApiServer.resultOk();
		});

		// ---- platform messages, newest first; opening one marks it read ----
		s.on("GET /SystemMessageStatusRecord/getMessageList", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : OpenApiServer.arr(r.supplier(), "messages")) {
				list.add(e.getAsJsonObject());
			}
			list.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
			JsonArray out = new JsonArray();
			for (JsonObject m : OrderApi.page(r, list)) {
				out.add(m);
			}
			return OpenApiServer.statusOk(out);
		});

		s.on("GET /SystemMessageStatusRecord/getMessageDetail", r -> {
			JsonObject m = OpenApiServer.find(r.supplier(), "messages", "message_no", r.param("message_no"));
			if (m == null) {
				return OpenApiServer.statusFail("消息不存在");
			}
			m.addProperty("is_read", 1);
			return OpenApiServer.statusOk(m);
		});
	}

	static boolean codeMatches(OpenApiServer s, String mobile, String code) {
		JsonObject held = s.db.getAsJsonObject("sms_codes").getAsJsonObject(mobile == null ? "" : mobile);
		return held != null && held.get("code").getAsString().equals(code);
	}

	private static boolean contains(OpenApiServer s, String key, String value) {
		for (JsonElement e : s.db.getAsJsonArray(key)) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}
}
