// Stand-in for the app's health server: accounts (/user!request.action), the register captcha
// (/health!request.action getImageCode), feedback (/message!request.action) and avatar uploads
// (/imageuploads).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

final class AccountApi {
	static final String USER = "/user!request.action";
	static final String HEALTH = "/health!request.action";
	static final String MESSAGE = "/message!request.action";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Minutes an SMS code stays valid; minutes a checked code allows a password reset. */
	private static final int SMS_MINUTES = 5, RESET_MINUTES = 10;

	static void register(StubServer s) {
		Store st = s.store;
		s.action(USER, "login", r -> {
			JsonObject u = byPhone(st, r.need("loginmark", "请输入手机号"));
			String pw = r.need("password", "请输入密码");
			if (!pw.equals(u.get("FPassword").getAsString()))
				throw new Fail(1001, "密码错误");
			u.addProperty("token", st.newToken());
			return userOut(s, u);
		});
		s.action(HEALTH, "getImageCode", r -> {
			String token = st.newToken();
			String code = Captcha.code(RANDOM);
			st.putCaptcha(token, code);
			String name = "captcha-" + token + ".png";
			st.putFile(name, Captcha.png(code, RANDOM), "image/png");
			JsonObject o = new JsonObject();
			o.addProperty("imagetoken", token);
			o.addProperty("image", s.fileUrl(name));
			return o;
		});
		s.action(USER, "getYzCode", r -> {
			String phone = phone(r.need("loginmark", "请输入手机号"));
			String type = r.need("logintype", "缺少验证码类型");
			if ("0".equals(type)) {
				String want = st.captchaCode(r.str("imagetoken") == null ? "" : r.str("imagetoken"));
				String given = r.str("imagecode");
				if (want == null)
					throw new Fail(1003, "图片验证码已失效，请刷新");
				if (given == null || !want.equalsIgnoreCase(given.trim()))
					throw new Fail(1004, "图片验证码错误");
				if (st.userByPhone(phone) != null)
					throw new Fail(1005, "该手机号已注册");
			} else if ("1".equals(type)) {
				byPhone(st, phone);
			} else {
				throw new Fail(400, "验证码类型错误");
			}
			String code = String.format("%06d", RANDOM.nextInt(1_000_000));
			st.putSmsCode(phone, code, SMS_MINUTES);
			// The code only goes to the console here and is never texted to the phone, so it must
			// be read from the server log.
			System.out.println("[stubserver] 短信验证码 " + phone + ": " + code);
			return null;
		});
		s.action(USER, "checkCode", r -> {
			String phone = phone(r.need("loginmark", "请输入手机号"));
			byPhone(st, phone);
			checkSms(st, phone, r.str("codes"));
			st.seed("passwordResets").addProperty(phone, System.currentTimeMillis() + RESET_MINUTES * 60_000L);
			return null;
		});
		s.action(USER, "resetPassword", r -> {
			JsonObject u = byPhone(st, r.need("loginmark", "请输入手机号"));
			String phone = u.get("FPhoneNo").getAsString();
			JsonElement until = st.seed("passwordResets").remove(phone);
			if (until == null || until.getAsLong() < System.currentTimeMillis())
				throw new Fail(1007, "请先验证手机验证码");
			u.addProperty("FPassword", password(r.str("password")));
			touch(u);
			return null;
		});
		s.action(USER, "register", r -> {
			String phone = phone(r.need("loginmark", "请输入手机号"));
			if (st.userByPhone(phone) != null)
				throw new Fail(1005, "该手机号已注册");
			String pw = password(r.str("password"));
			String name = r.need("name", "请输入姓名");
			String height = r.need("height", "请输入身高");
			try {
				if (Double.parseDouble(height) <= 0)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				throw new Fail(400, "身高格式不正确");
			}
			checkSms(st, phone, r.str("codes"));
			int id = st.nextUserId();
			String now = now();
			JsonObject u = new JsonObject();
			u.addProperty("FUserId", id);
			u.addProperty("FPhoneNo", phone);
			u.addProperty("FName", name);
			u.addProperty("FSex", "1".equals(r.str("sex")) ? 1 : 0);
			u.addProperty("Fheight", height);
			u.addProperty("FAddress", "");
			u.addProperty("FEmail", "");
			u.addProperty("FBirthday", r.str("birthday") == null ? "" : r.str("birthday"));
			u.addProperty("FCreateTime", now);
			u.addProperty("FUpdateTime", now);
			u.addProperty("FPassword", pw);
			u.addProperty("FAgreement1", "1".equals(r.str("fagreement1")) ? 1 : 0);
			u.addProperty("fqrcode", "");
			u.addProperty("FPhotoPath", "");
			u.addProperty("FState", 1);
			u.addProperty("state", "1");
			u.addProperty("fboxid", "");
			u.addProperty("url", "");
			u.addProperty("token", st.newToken());
			st.users().add(String.valueOf(id), u);
			return userOut(s, u);
		});
		s.action(USER, "update", r -> {
			JsonObject u = byPhone(st, r.need("loginmark", "缺少手机号"));
			String email = r.str("email"), address = r.str("address"), height = r.str("fheight");
			if (email != null && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))
				throw new Fail(400, "请输入正确的邮箱");
			if (height != null) {
				try {
					if (Double.parseDouble(height) <= 0)
						throw new NumberFormatException();
				} catch (NumberFormatException e) {
					throw new Fail(400, "请输入正确的身高");
				}
			}
			if (email == null && address == null && height == null)
				throw new Fail(400, "没有要修改的内容");
			if (email != null)
				u.addProperty("FEmail", email);
			if (address != null)
				u.addProperty("FAddress", address);
			if (height != null)
				u.addProperty("Fheight", height);
			touch(u);
			return null;
		});
		s.action(USER, "resetUserpic", r -> {
			JsonObject u = byPhone(st, r.need("FPhoneNo", "缺少手机号"));
			String url = r.need("fphotopath", "头像上传失败，请重试");
			u.addProperty("FPhotoPath", url);
			touch(u);
			JsonObject o = new JsonObject();
			o.addProperty("FPhotoPath", url);
			return o;
		});
		s.action(USER, "uppwd", r -> {
			JsonObject u = r.user != null ? r.user : byPhone(st, r.need("FPhoneNo", "缺少手机号"));
			String old = r.need("oldpassword", "请输入原密码");
			if (!old.equals(u.get("FPassword").getAsString()))
				throw new Fail(1002, "原密码错误");
			u.addProperty("FPassword", password(r.str("newpassword")));
			touch(u);
			return null;
		});
		s.action(MESSAGE, "addMessage", r -> {
			JsonObject u = r.user();
			String content = r.need("content", "反馈内容不能为空");
			JsonObject msgs = st.seed("messages");
			JsonObject m = new JsonObject();
			m.addProperty("fuserid", u.get("FUserId").getAsString());
			m.addProperty("content", content);
			m.addProperty("createdate", now());
			msgs.add(String.valueOf(msgs.size() + 1), m);
			System.out.println("[stubserver] 意见反馈 " + m);
			return null;
		});
		s.context("/imageuploads", ex -> upload(s, ex));
	}

	/** The user record as the app's UserInfo reads it: no password, URLs absolute. */
	static JsonObject userOut(StubServer s, JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("FPassword");
		for (String k : new String[] { "url", "FPhotoPath" }) {
			JsonElement v = o.get(k);
			if (v != null && v.isJsonPrimitive() && v.getAsString().startsWith("/"))
				o.addProperty(k, s.base() + v.getAsString());
		}
		return o;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void touch(JsonObject u) {
		u.addProperty("FUpdateTime", now());
	}

	private static String phone(String p) throws Fail {
		if (!p.matches("1\\d{10}"))
			throw new Fail(400, "手机号格式错误");
		return p;
	}

	private static JsonObject byPhone(Store st, String phone) throws Fail {
		JsonObject u = st.userByPhone(phone(phone));
		if (u == null)
			throw new Fail(2303, "该手机号未注册");
		return u;
	}

	private static String password(String p) throws Fail {
		if (p == null || !p.matches("[0-9A-Za-z]{6,12}"))
			throw new Fail(400, "密码格式不正确,请输入6-12位数字和字母的组合");
		return p;
	}

	private static void checkSms(Store st, String phone, String code) throws Fail {
		if (code == null || code.trim().isEmpty())
			throw new Fail(400, "请输入验证码");
		if (st.lastSmsCode(phone) == null)
			throw new Fail(1006, "请先获取验证码");
		if (!st.smsCodeValid(phone, code.trim()))
			throw new Fail(1006, "验证码错误或已过期");
		st.useSmsCode(phone);
	}

	/** POST multipart/form-data: keeps the first file part, answers {"success":true,"imageurl":..}. */
	private static void upload(StubServer s, HttpExchange ex) throws IOException {
		try {
			JsonObject o = new JsonObject();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			String[] part = "POST".equals(ex.getRequestMethod()) && type != null
					? Multipart.firstFile(body, type) : null;
			if (part == null) {
				o.addProperty("success", false);
				o.addProperty("msg", "没有收到图片");
			} else {
				String ext = part[0].replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1").toLowerCase();
				String name = "upload-" + UUID.randomUUID().toString().replace("-", "") + ext;
				byte[] bytes = Arrays.copyOfRange(body, Integer.parseInt(part[2]), Integer.parseInt(part[3]));
				s.store.putFile(name, bytes, part[1]);
				o.addProperty("success", true);
				o.addProperty("imageurl", s.fileUrl(name));
			}
			System.out.println("[stubserver] POST /imageuploads -> " + o);
			StubServer.sendJson(ex, 200, o);
		} finally {
			ex.close();
		}
	}
}
