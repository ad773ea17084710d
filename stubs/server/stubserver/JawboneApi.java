// Stand-in for the Jawbone UP API (Global.JAWBONE_ADDRESS, https://jawbone.com in the real app): the
// OAuth 2 sign-in (/auth/oauth2/auth redirects with a code, /auth/oauth2/token trades it for a bearer
// token) and the users/@me trends, moves, sleeps and heartrates the app reads, answered from per-day
// events generated at start from the patterns of seed-health.json "jawboneAccounts" (day 0 = today).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class JawboneApi {
	static final String API = "/nudge/api/";
	/** Lifetime of an access token (seconds), as Jawbone gave: one year. */
	static final int TOKEN_SECONDS = 365 * 24 * 3600;
	/** Lifetime of an authorization code (milliseconds). */
	static final long CODE_MILLIS = 10 * 60_000L;

	private JawboneApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store;
		synchronized (st) {
			generate(st);
		}
		s.context("/auth/oauth2/auth", ex -> serve(ex, st, () -> auth(ex, st)));
		s.context("/auth/oauth2/token", ex -> serve(ex, st, () -> token(ex, st)));
		s.context(API, ex -> serve(ex, st, () -> api(ex, st)));
	}

	// ---- test hooks ----

	/** Ends every access token (the app's next call gets 401 "Unauthorized"). */
	public static void revokeTokens(Store st) {
		synchronized (st) {
			st.seed("jawboneTokens").entrySet().clear();
		}
	}

	/** A new valid access token of the seeded Jawbone account, as the sign-in would give. */
	public static String issueToken(Store st) {
		synchronized (st) {
			return newToken(st, firstAccount(st), "test").get("access_token").getAsString();
		}
	}

	// ---- OAuth ----

	private static void auth(HttpExchange ex, Store st) throws IOException {
		// Jawbone shows its own sign-in and consent page before redirecting; this stub skips that
		// page and redirects at once, always for the first seeded account, and never checks
		// client_id or redirect_uri against a registered app.
		if (!"GET".equals(ex.getRequestMethod()) || !"/auth/oauth2/auth".equals(ex.getRequestURI().getPath())) {
			text(ex, 404, "Not Found");
			return;
		}
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String redirect = q.get("redirect_uri");
		String client = q.get("client_id");
		if (!"code".equals(q.get("response_type")) || blank(client) || blank(redirect)) {
			text(ex, 400, "invalid_request");
			return;
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		JsonObject c = new JsonObject();
		c.addProperty("account", firstAccount(st));
		c.addProperty("client_id", client);
		c.addProperty("redirect_uri", redirect);
		c.addProperty("expires", System.currentTimeMillis() + CODE_MILLIS);
		st.seed("jawboneCodes").add(code, c);
		// Only the code is added to the redirect, so a state parameter sent with the request is
		// dropped, whereas an OAuth 2 server sends it back to the redirect_uri.
		String sep = redirect.endsWith("?") || redirect.endsWith("&") ? "" : redirect.contains("?") ? "&" : "?";
		String location = redirect + sep + "code=" + URLEncoder.encode(code, "UTF-8");
		System.out.println("[stubserver] Jawbone sign-in -> " + location);
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	private static void token(HttpExchange ex, Store st) throws IOException {
		if (!"POST".equals(ex.getRequestMethod()) || !"/auth/oauth2/token".equals(ex.getRequestURI().getPath())) {
			text(ex, 404, "Not Found");
			return;
		}
		Map<String, String> f = form(ex.getRequestURI().getRawQuery());
		f.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (!"authorization_code".equals(f.get("grant_type"))) {
			oauthError(ex, "unsupported_grant_type", "grant_type must be authorization_code");
			return;
		}
		// The stub only requires client_secret to be non-blank, while the real token endpoint
		// rejects a secret that does not belong to the client. The stub also never compares the
		// redirect_uri sent here with the one the code was issued for.
		if (blank(f.get("client_id")) || blank(f.get("client_secret"))) {
			oauthError(ex, "invalid_client", "client_id and client_secret are required");
			return;
		}
		String code = f.get("code");
		JsonElement ce = code == null ? null : st.seed("jawboneCodes").get(code);
		if (ce == null) {
			oauthError(ex, "invalid_grant", "unknown or used code");
			return;
		}
		JsonObject c = ce.getAsJsonObject();
		st.seed("jawboneCodes").remove(code);
		if (c.get("expires").getAsLong() < System.currentTimeMillis()) {
			oauthError(ex, "invalid_grant", "code expired");
			return;
		}
		if (!c.get("client_id").getAsString().equals(f.get("client_id"))) {
			oauthError(ex, "invalid_grant", "code issued to another client");
			return;
		}
		JsonObject res = newToken(st, c.get("account").getAsString(), f.get("client_id"));
		System.out.println("[stubserver] Jawbone token issued for " + c.get("account").getAsString());
		StubServer.sendJson(ex, 200, res);
	}

	private static JsonObject newToken(Store st, String account, String client) {
		String token = UUID.randomUUID().toString().replace("-", "");
		String refresh = UUID.randomUUID().toString().replace("-", "");
		JsonObject t = new JsonObject();
		t.addProperty("account", account);
		t.addProperty("client_id", client);
		t.addProperty("expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
		t.addProperty("refresh_token", refresh);
		st.seed("jawboneTokens").add(token, t);
		JsonObject res = new JsonObject();
		res.addProperty("access_token", token);
		res.addProperty("expires_in", TOKEN_SECONDS);
		res.addProperty("refresh_token", refresh);
		res.addProperty("token_type", "Bearer");
		return res;
	}

	private static void oauthError(HttpExchange ex, String error, String detail) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.addProperty("error_description", detail);
		StubServer.sendJson(ex, 400, o);
	}

	private static String firstAccount(Store st) {
		for (String k : st.seed("jawboneAccounts").keySet())
			return k;
		throw new IllegalStateException("stand-in server: no Jawbone account seeded");
	}

	// ---- users/@me ----

	private static void api(HttpExchange ex, Store st) throws IOException {
		JsonObject account = bearer(ex, st);
		if (account == null) {
			text(ex, 401, "Unauthorized");
			return;
		}
		String[] p = ex.getRequestURI().getPath().substring(API.length()).split("/");
		if (p.length != 4 || !"v.1.1".equals(p[0]) || !"users".equals(p[1]) || !"@me".equals(p[2])) {
			apiError(ex, account, 404, "not_found", "no such resource");
			return;
		}
		if (!"GET".equals(ex.getRequestMethod())) {
			apiError(ex, account, 405, "method_not_allowed", "GET only");
			return;
		}
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		JsonObject data;
		try {
			switch (p[3]) {
			case "trends":
				data = trends(account, q);
				break;
			case "moves":
			case "sleeps":
			case "heartrates":
				data = list(account, p[0], p[3], q);
				break;
			default:
				apiError(ex, account, 404, "not_found", "no such resource");
				return;
			}
		} catch (IllegalArgumentException e) {
			apiError(ex, account, 400, "bad_request", e.getMessage());
			return;
		}
		JsonObject res = new JsonObject();
		res.add("meta", meta(account, 200, "OK"));
		res.add("data", data);
		StubServer.sendJson(ex, 200, res);
	}

	/** The account of the request's "Authorization: Bearer <token>", or null. */
	private static JsonObject bearer(HttpExchange ex, Store st) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7))
			return null;
		JsonElement t = st.seed("jawboneTokens").get(h.substring(7).trim());
		if (t == null || t.getAsJsonObject().get("expires").getAsLong() < System.currentTimeMillis())
			return null;
		JsonElement a = st.seed("jawboneAccounts").get(t.getAsJsonObject().get("account").getAsString());
		return a == null ? null : a.getAsJsonObject();
	}

	/** Daily buckets ending at end_date (yyyyMMdd, default today), num_buckets of them, oldest first. */
	private static JsonObject trends(JsonObject account, Map<String, String> q) {
		Calendar end = Calendar.getInstance();
		if (q.get("end_date") != null)
			end.setTime(parseDay(q.get("end_date"), "end_date"));
		long n = integer(q.get("num_buckets"), 100, "num_buckets");
		if (n < 1 || n > 1000)
			throw new IllegalArgumentException("num_buckets must be 1-1000");
		JsonArray buckets = new JsonArray();
		for (long i = n - 1; i >= 0; i--) {
			Calendar c = (Calendar) end.clone();
			c.add(Calendar.DAY_OF_MONTH, (int) -i);
			int day = dayNumber(c);
			JsonObject t = new JsonObject();
			long steps = 0, active = 0;
			double calories = 0, distance = 0;
			for (JsonElement e : account.getAsJsonArray("moves")) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("date").getAsInt() != day)
					continue;
				JsonObject d = m.getAsJsonObject("details");
				steps += d.get("steps").getAsLong();
				calories += d.get("calories").getAsDouble();
				distance += d.get("distance").getAsDouble();
				active += d.get("active_time").getAsLong();
			}
			long duration = 0, sound = 0, light = 0, rem = 0, awake = 0, awakenings = 0, bedtime = 0;
			for (JsonElement e : account.getAsJsonArray("sleeps")) {
				JsonObject sl = e.getAsJsonObject();
				if (sl.get("date").getAsInt() != day)
					continue;
				JsonObject d = sl.getAsJsonObject("details");
				duration += d.get("duration").getAsLong();
				sound += d.get("sound").getAsLong();
				light += d.get("light").getAsLong();
				rem += d.get("rem").getAsLong();
				awake += d.get("awake").getAsLong();
				awakenings += d.get("awakenings").getAsLong();
				long created = sl.get("time_created").getAsLong();
				if (bedtime == 0 || created < bedtime)
					bedtime = created;
			}
			int rhr = 0;
			for (JsonElement e : account.getAsJsonArray("heartrates"))
				if (e.getAsJsonObject().get("date").getAsInt() == day)
					rhr = e.getAsJsonObject().get("resting_heartrate").getAsInt();
			t.addProperty("m_steps", steps);
			t.addProperty("m_calories", Math.round(calories * 100) / 100.0);
			t.addProperty("m_active_time", active);
			t.addProperty("m_distance", distance);
			t.addProperty("s_awakenings", awakenings);
			t.addProperty("s_bedtime", bedtime);
			t.addProperty("s_sound", sound);
			t.addProperty("s_light", light);
			t.addProperty("s_duration", duration);
			t.addProperty("rem", rem);
			t.addProperty("s_awake", awake);
			t.addProperty("rhr", rhr);
			JsonArray b = new JsonArray();
			b.add(day);
			b.add(t);
			buckets.add(b);
		}
		JsonObject data = new JsonObject();
		data.add("data", buckets);
		return data;
	}

	/**
	 * Events of one kind, newest first, filtered by date (yyyyMMdd), or start_time/end_time (epoch
	 * seconds), or page_token (events created before it; seconds or milliseconds), cut to limit
	 * (default 10 unless a date or time range is given) with links.next for the rest.
	 */
	private static JsonObject list(JsonObject account, String version, String kind, Map<String, String> q) {
		Integer date = q.get("date") == null ? null : dayNumber(parseDay(q.get("date"), "date"));
		long start = integer(q.get("start_time"), Long.MIN_VALUE, "start_time");
		long end = integer(q.get("end_time"), Long.MAX_VALUE, "end_time");
		long before = integer(q.get("page_token"), Long.MAX_VALUE, "page_token");
		if (before != Long.MAX_VALUE && before > 100_000_000_000L)
			before /= 1000;
		boolean ranged = date != null || q.get("start_time") != null || q.get("end_time") != null;
		long limit = integer(q.get("limit"), ranged ? Long.MAX_VALUE : 10, "limit");
		if (limit < 1)
			throw new IllegalArgumentException("limit must be positive");

		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : account.getAsJsonArray(kind)) {
			JsonObject o = e.getAsJsonObject();
			long created = o.get("time_created").getAsLong();
			if (date != null && o.get("date").getAsInt() != date)
				continue;
			if (created < start || created > end || created >= before)
				continue;
			found.add(o);
		}
		found.sort((a, b) -> Long.compare(b.get("time_created").getAsLong(), a.get("time_created").getAsLong()));

		JsonArray items = new JsonArray();
		JsonObject links = new JsonObject();
		for (int i = 0; i < found.size(); i++) {
			if (i == limit) {
				links.addProperty("next", API + version + "/users/@me/" + kind + "?page_token="
						+ found.get(i - 1).get("time_created").getAsLong() + "&limit=" + limit);
				break;
			}
			items.add(item(kind, found.get(i)));
		}
		JsonObject data = new JsonObject();
		data.add("items", items);
		data.add("links", links);
		return data;
	}

	/** The fields the app reads of one stored event. */
	private static JsonObject item(String kind, JsonObject o) {
		JsonObject it = new JsonObject();
		it.add("date", o.get("date"));
		JsonObject d = o.getAsJsonObject("details");
		JsonObject det = new JsonObject();
		switch (kind) {
		case "moves":
			det.add("steps", d.get("steps"));
			det.add("calories", d.get("calories"));
			it.add("details", det);
			break;
		case "sleeps":
			for (String k : new String[] { "duration", "sound", "light", "rem", "awakenings" })
				det.add(k, d.get(k));
			it.add("details", det);
			break;
		default:
			it.add("resting_heartrate", o.get("resting_heartrate"));
		}
		return it;
	}

	private static JsonObject meta(JsonObject account, int code, String message) {
		JsonObject m = new JsonObject();
		m.addProperty("user_xid", account.get("xid").getAsString());
		m.addProperty("message", message);
		m.addProperty("code", code);
		m.addProperty("time", System.currentTimeMillis() / 1000);
		return m;
	}

	private static void apiError(HttpExchange ex, JsonObject account, int code, String type, String detail) throws IOException {
		JsonObject m = meta(account, code, type);
		m.addProperty("error_type", type);
		m.addProperty("error_detail", detail);
		JsonObject res = new JsonObject();
		res.add("meta", m);
		res.add("data", new JsonObject());
		StubServer.sendJson(ex, code, res);
	}

	// ---- seeded events ----

	/**
	 * For each account: "days" days ending today, day d using patterns[d % patterns.length], each
	 * giving a move, its sleeps (a "bed" time of 18:00 or later starts the evening before the day it
	 * is dated) and, when it has "rhr", a resting heart rate.
	 */
	private static void generate(Store st) {
		for (Map.Entry<String, JsonElement> a : st.seed("jawboneAccounts").entrySet()) {
			JsonObject acc = a.getValue().getAsJsonObject();
			acc.addProperty("xid", a.getKey());
			JsonArray patterns = acc.getAsJsonArray("patterns");
			int days = acc.get("days").getAsInt();
			JsonArray moves = new JsonArray(), sleeps = new JsonArray(), rates = new JsonArray();
			for (int d = 0; d < days; d++) {
				JsonObject pt = patterns.get(d % patterns.size()).getAsJsonObject();
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, -d);
				day.set(Calendar.HOUR_OF_DAY, 0);
				day.set(Calendar.MINUTE, 0);
				day.set(Calendar.SECOND, 0);
				day.set(Calendar.MILLISECOND, 0);
				int date = dayNumber(day);
				long dayStart = day.getTimeInMillis() / 1000;

				JsonObject move = new JsonObject();
				move.addProperty("date", date);
				move.addProperty("time_created", dayStart);
				JsonObject md = new JsonObject();
				for (String k : new String[] { "steps", "calories", "distance", "active_time" })
					md.add(k, pt.get(k));
				move.add("details", md);
				moves.add(move);

				for (JsonElement se : pt.getAsJsonArray("sleeps")) {
					JsonObject sp = se.getAsJsonObject();
					String[] hm = sp.get("bed").getAsString().split(":");
					int hour = Integer.parseInt(hm[0]);
					long created = dayStart + (hour >= 18 ? hour - 24 : hour) * 3600L + Integer.parseInt(hm[1]) * 60L;
					JsonObject sd = new JsonObject();
					long sound = sp.get("sound").getAsLong(), light = sp.get("light").getAsLong(), rem = sp.get("rem").getAsLong();
					sd.addProperty("duration", sound + light + rem);
					sd.addProperty("sound", sound);
					sd.addProperty("light", light);
					sd.addProperty("rem", rem);
					sd.add("awake", sp.get("awake"));
					sd.add("awakenings", sp.get("awakenings"));
					JsonObject sleep = new JsonObject();
					sleep.addProperty("date", date);
					sleep.addProperty("time_created", created);
					sleep.add("details", sd);
					sleeps.add(sleep);
				}

				if (pt.has("rhr")) {
					JsonObject hr = new JsonObject();
					hr.addProperty("date", date);
					hr.addProperty("time_created", dayStart);
					hr.add("resting_heartrate", pt.get("rhr"));
					rates.add(hr);
				}
			}
			acc.add("moves", moves);
			acc.add("sleeps", sleeps);
			acc.add("heartrates", rates);
		}
	}

	// ---- helpers ----

	interface Body {
		void run() throws IOException;
	}

	/** Runs a handler under the store's lock; a crash answers 500. */
	private static void serve(HttpExchange ex, Store st, Body b) throws IOException {
		try {
			synchronized (st) {
				b.run();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			text(ex, 500, "Internal Server Error");
		} finally {
			ex.close();
		}
	}

	static void text(HttpExchange ex, int code, String body) throws IOException {
		StubServer.send(ex, code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** Parses a query string or form body (UTF-8); the first value of a name wins. */
	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			m.putIfAbsent(k, v);
		}
		return m;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static long integer(String s, long dflt, String name) {
		if (s == null)
			return dflt;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(name + " must be an integer");
		}
	}

	private static Date parseDay(String s, String name) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		f.setLenient(false);
		try {
			if (s.length() == 8)
				return f.parse(s);
		} catch (ParseException ignored) {
		}
		throw new IllegalArgumentException(name + " must be yyyyMMdd");
	}

	private static int dayNumber(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return dayNumber(c);
	}

	private static int dayNumber(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}
}
