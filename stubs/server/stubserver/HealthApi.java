// Stand-in for the app's health server (Global.SERVER_ADDRESS): the health-way actions of
// /health!request.action (targets and plan, monthly weights, health scores) and the wearable uploads
// of /jawbone!request.action; it also registers the Jawbone UP API (JawboneApi) and the weather API
// (WeatherApi) stand-ins. Seeded from seed-health.json ("healthPlans", "healthWeights", "healthScores").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class HealthApi {
	static final String HEALTH = "/health!request.action";
	static final String JAWBONE = "/jawbone!request.action";

	private static final Pattern WEIGHT = Pattern.compile("\\d{1,3}(\\.\\d{1,2})?");
	private static final Pattern DAY = Pattern.compile("\\d{8}");

	private HealthApi() {
	}

	public static void register(StubServer s) {
		final Store st = s.store;
		synchronized (st) {
			seedWeights(st);
			seedScores(st);
		}

		s.action(HEALTH, "getHealthWayData", r -> healthWayData(st, r));

		s.action(HEALTH, "saveWeight", r -> {
			String id = r.userId();
			int year = number(r.str("year"), "年份不正确");
			int month = number(r.str("month"), "月份不正确");
			if (year < 1900 || year > 9999)
				throw new Fail(400, "年份不正确");
			if (month < 1 || month > 12)
				throw new Fail(400, "月份不正确");
			String weight = r.str("weight");
			weight = weight == null ? "" : weight.trim();
			if (!WEIGHT.matcher(weight).matches() || Double.parseDouble(weight) <= 0)
				throw new Fail(400, "请输入正确的体重");
			JsonArray list = userArray(st.seed("healthWeights"), id);
			JsonObject rec = null;
			for (JsonElement e : list) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("year").getAsString().equals(year + "") && o.get("month").getAsString().equals(month + ""))
					rec = o;
			}
			if (rec == null) {
				rec = weightRecord(nextWid(st), id, year, month, weight, new Date());
				list.add(rec);
			} else {
				rec.addProperty("weight", weight);
				rec.addProperty("createdate", stamp(new Date()));
			}
			return rec.deepCopy();
		});

		s.action(HEALTH, "getWeightByYear", r -> {
			String id = r.userId();
			String year = r.need("year", "请选择年份");
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : userArray(st.seed("healthWeights"), id))
				if (e.getAsJsonObject().get("year").getAsString().equals(year))
					found.add(e.getAsJsonObject());
			found.sort((a, b) -> Integer.compare(a.get("month").getAsInt(), b.get("month").getAsInt()));
			JsonArray arr = new JsonArray();
			for (JsonObject o : found)
				arr.add(o.deepCopy());
			JsonObject res = new JsonObject();
			res.add("weightlist", arr);
			return res;
		});

		s.action(HEALTH, "saveHealthScore", r -> {
			String id = r.userId();
			String date = r.need("date", "日期不正确");
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				f.setLenient(false);
				date = f.format(f.parse(date));
			} catch (ParseException e) {
				throw new Fail(400, "日期不正确");
			}
			int score = number(r.str("score"), "健康分不正确");
			if (score < 0 || score > 100)
				throw new Fail(400, "健康分不正确");
			JsonArray list = userArray(st.seed("healthScores"), id);
			JsonObject rec = null;
			for (JsonElement e : list)
				if (e.getAsJsonObject().get("date").getAsString().equals(date))
					rec = e.getAsJsonObject();
			if (rec == null) {
				rec = new JsonObject();
				rec.addProperty("date", date);
				list.add(rec);
			}
			rec.addProperty("score", score + "");
			return rec.deepCopy();
		});

		// Newest first: the history screen charts the first 30 (month) and 365 (year) entries.
		s.action(HEALTH, "getHealthScoreHistory", r -> {
			String id = r.userId();
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : userArray(st.seed("healthScores"), id))
				found.add(e.getAsJsonObject());
			found.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
			JsonArray arr = new JsonArray();
			for (JsonObject o : found)
				arr.add(o.deepCopy());
			JsonObject res = new JsonObject();
			res.add("list", arr);
			return res;
		});

		// Uploads of what the app read from the Jawbone UP API, kept per user, kind and day in
		// store.seed("jawboneUploads"): {userId: {"move"|"heartrate"|"sleep": {yyyyMMdd: item}}}.
		s.action(JAWBONE, "getJawboneMove", r -> upload(st, r, "move", "stepnumber", "calorie"));
		s.action(JAWBONE, "getJawboneHeart", r -> upload(st, r, "heartrate", "rate"));
		s.action(JAWBONE, "getJawboneSleep", r -> upload(st, r, "sleep", "totalsleep", "deepsleep", "shallowsleep"));

		JawboneApi.register(s);
		WeatherApi.register(s);
	}

	/** The user's targets, plan, latest weight and BMI. */
	private static JsonElement healthWayData(Store st, Request r) throws Fail {
		JsonObject user = r.user();
		String id = r.userId();
		JsonObject plans = st.seed("healthPlans");
		JsonElement p = plans.get(id);
		if (p == null)
			p = plans.get("default");
		if (p == null)
			throw new Fail(404, "暂无健康方案");
		JsonObject plan = p.getAsJsonObject();

		double height = 0;
		JsonElement h = user.get("Fheight");
		if (h != null && !h.isJsonNull()) {
			try {
				height = Double.parseDouble(h.getAsString().trim()) / 100;
			} catch (NumberFormatException ignored) {
			}
		}
		// Target weight: the plan's target BMI at the user's height.
		long fweight = height > 0 ? Math.round(plan.get("targetBMI").getAsDouble() * height * height) : 0;

		JsonObject latest = null;
		for (JsonElement e : userArray(st.seed("healthWeights"), id)) {
			JsonObject o = e.getAsJsonObject();
			if (latest == null || key(o) > key(latest))
				latest = o;
		}
		String myweight = latest == null ? "" : latest.get("weight").getAsString();
		String bmi = "暂无数据";
		if (latest != null && height > 0)
			bmi = String.valueOf(Math.round(Double.parseDouble(myweight) / height / height * 10) / 10.0);

		JsonObject res = new JsonObject();
		res.addProperty("FMovement", plan.get("FMovement").getAsInt());
		res.addProperty("FSleep", plan.get("FSleep").getAsInt());
		res.addProperty("FWeight", fweight);
		res.addProperty("myweight", myweight);
		res.addProperty("BMI", bmi);
		res.addProperty("FHeartLowRate", plan.get("FHeartLowRate").getAsInt());
		res.addProperty("FHeartHighRate", plan.get("FHeartHighRate").getAsInt());
		String text = plan.get("FTotalPlan").getAsString();
		for (Map.Entry<String, JsonElement> e : res.entrySet())
			text = text.replace("{" + e.getKey() + "}", e.getValue().getAsString());
		res.addProperty("FTotalPlan", text);
		return res;
	}

	/** Order of weight records: year, month, then save order. */
	private static long key(JsonObject o) {
		return (o.get("year").getAsLong() * 100 + o.get("month").getAsLong()) * 1_000_000L + o.get("wid").getAsLong();
	}

	private static JsonElement upload(Store st, Request r, String kind, String... fields) throws Fail {
		String id = r.userId();
		JsonElement items = r.params.get(kind);
		if (items == null || !items.isJsonArray())
			throw new Fail(400, "数据格式不正确");
		List<JsonObject> got = new ArrayList<>();
		for (JsonElement e : items.getAsJsonArray()) {
			if (!e.isJsonObject())
				throw new Fail(400, "数据格式不正确");
			JsonObject item = e.getAsJsonObject();
			String date = Request.text(item.get("date"));
			if (date == null || !DAY.matcher(date).matches())
				throw new Fail(400, "数据格式不正确");
			JsonObject kept = new JsonObject();
			kept.addProperty("date", date);
			for (String f : fields) {
				JsonElement v = item.get(f);
				if (v == null || !v.isJsonPrimitive())
					throw new Fail(400, "数据格式不正确");
				try {
					kept.addProperty(f, Double.parseDouble(v.getAsString()));
				} catch (NumberFormatException ex) {
					throw new Fail(400, "数据格式不正确");
				}
			}
			got.add(kept);
		}
		JsonObject byUser = st.seed("jawboneUploads");
		if (!byUser.has(id))
			byUser.add(id, new JsonObject());
		JsonObject kinds = byUser.getAsJsonObject(id);
		if (!kinds.has(kind))
			kinds.add(kind, new JsonObject());
		JsonObject days = kinds.getAsJsonObject(kind);
		for (JsonObject kept : got)
			days.add(kept.get("date").getAsString(), kept);
		return null;
	}

	/** Turns the seeded {userId: [{monthsAgo, weight}]} into weight records relative to this month. */
	private static void seedWeights(Store st) {
		JsonObject all = st.seed("healthWeights");
		int wid = nextWid(st);
		for (Map.Entry<String, JsonElement> u : all.entrySet()) {
			JsonArray recs = new JsonArray();
			for (JsonElement e : u.getValue().getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				if (!o.has("monthsAgo")) {
					recs.add(o);
					continue;
				}
				Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, -o.get("monthsAgo").getAsInt());
				recs.add(weightRecord(wid++, u.getKey(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
						o.get("weight").getAsString(), c.getTime()));
			}
			u.setValue(recs);
		}
	}

	/** Turns the seeded {userId: [{daysAgo, score}]} into dated scores relative to today. */
	private static void seedScores(Store st) {
		JsonObject all = st.seed("healthScores");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (Map.Entry<String, JsonElement> u : all.entrySet()) {
			JsonArray recs = new JsonArray();
			for (JsonElement e : u.getValue().getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				if (!o.has("daysAgo")) {
					recs.add(o);
					continue;
				}
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, -o.get("daysAgo").getAsInt());
				JsonObject rec = new JsonObject();
				rec.addProperty("date", f.format(c.getTime()));
				rec.addProperty("score", o.get("score").getAsString());
				recs.add(rec);
			}
			u.setValue(recs);
		}
	}

	/** One more than the highest weight record id. */
	private static int nextWid(Store st) {
		int wid = 0;
		for (Map.Entry<String, JsonElement> u : st.seed("healthWeights").entrySet())
			for (JsonElement e : u.getValue().getAsJsonArray())
				if (e.getAsJsonObject().has("wid"))
					wid = Math.max(wid, e.getAsJsonObject().get("wid").getAsInt());
		return wid + 1;
	}

	private static JsonObject weightRecord(int wid, String userId, int year, int month, String weight, Date when) {
		JsonObject rec = new JsonObject();
		rec.addProperty("wid", wid);
		rec.addProperty("fuserid", Integer.parseInt(userId));
		rec.addProperty("year", year + "");
		rec.addProperty("month", month + "");
		rec.addProperty("weight", weight);
		rec.addProperty("createdate", stamp(when));
		rec.addProperty("extra1", "");
		return rec;
	}

	private static String stamp(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
	}

	/** The user's array under a seed key, created empty when missing. */
	private static JsonArray userArray(JsonObject byUser, String id) {
		JsonElement e = byUser.get(id);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			byUser.add(id, e);
		}
		return e.getAsJsonArray();
	}

	private static int number(String s, String msg) throws Fail {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, msg);
		}
	}
}
