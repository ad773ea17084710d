// Stand-in for the app's health server: the life book — reagent box tracking and QR binding
// (/reagentbox!request.action), the health questionnaire (/questionlog!request.action, read back
// through /reagentbox getQuestions), gene risk results (/fudisease!request.action) and the users'
// gene report PDFs. Seeded from seed.json ("reagentboxes", "questionAnswers", "bodyRegions",
// "diseases", "geneResults").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class LifeBookApi {
	static final String BOX = "/reagentbox!request.action";
	static final String QUESTION = "/questionlog!request.action";
	static final String DISEASE = "/fudisease!request.action";
	/** Multi-choice questions (answers sent and read back joined by "|"). */
	private static final List<String> MULTI = List.of("8", "9", "14", "16", "17", "18", "20");
	/** Single-choice questions (the radio index). */
	private static final List<String> SINGLE = List.of("5", "6", "7", "10", "13", "19");
	/** Questions that must always be answered; 9, 15 and 16 must be answered when sent, 20 when 19 is "0" (是). */
	private static final List<String> REQUIRED = List.of("1", "2", "3", "4", "5", "6", "7", "8", "10", "14", "17", "18", "19");
	/** frr of a positive (monogenic) finding. */
	static final String POSITIVE = "999";

	static void register(StubServer s) {
		Store st = s.store;
		s.action(BOX, "get", r -> {
			JsonObject box = boxOf(st, r.user());
			if (box == null || text(box, "fqrcode").isEmpty())
				throw new Fail(3001, "您还没有绑定样本");
			return boxOut(st, box);
		});
		s.action(BOX, "saveCode", r -> {
			JsonObject u = r.user();
			String code = r.need("fqrcode", "请扫描样本二维码");
			if (!code.matches("[0-9A-Za-z]{6,32}"))
				throw new Fail(3002, "二维码格式不正确");
			JsonObject boxes = st.seed("reagentboxes");
			JsonObject box = boxOf(st, u);
			for (Map.Entry<String, JsonElement> e : boxes.entrySet())
				if (e.getValue().getAsJsonObject() != box && code.equalsIgnoreCase(text(e.getValue().getAsJsonObject(), "fqrcode")))
					throw new Fail(3003, "该样本已被其他用户绑定");
			if (box == null) {
				box = new JsonObject();
				String id = String.format("B%04d", boxes.size() + 1);
				box.addProperty("fboxid", id);
				box.addProperty("fuserid", u.get("FUserId").getAsString());
				boxes.add(id, box);
				u.addProperty("fboxid", id);
			} else if (!text(box, "fqrcode").isEmpty() && stage(box) > 1
					&& !"1".equals(text(box, "fsamplestate")) && !"3".equals(text(box, "fsamplestate"))) {
				throw new Fail(3004, "样本已在检测中，不能重新绑定");
			}
			box.addProperty("fqrcode", code);
			box.addProperty("freagentboxstate", "0");
			box.addProperty("freagentboxstatetime", AccountApi.now());
			box.addProperty("fsamplestate", "0");
			for (String k : new String[] { "fsamplereson", "fsamplestatetime", "fgeneanalysisstatetime",
					"fgenereportstate", "fgenereportstatetime" })
				box.addProperty(k, "");
			u.addProperty("fqrcode", code);
			return boxOut(st, box);
		});
		s.action(BOX, "getQuestions", r -> {
			JsonObject saved = answers(st, r.userId());
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonElement> e : sorted(saved).entrySet()) {
				String id = e.getKey(), a = e.getValue().getAsString();
				if (MULTI.contains(id))
					a = readBack(a);
				else if (SINGLE.contains(id) && !a.matches("\\d+"))
					continue;
				if (a.isEmpty())
					continue;
				JsonObject o = new JsonObject();
				o.addProperty("FQuestionId", id);
				o.addProperty("FAnswer", a);
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("list", list);
			return o;
		});
		s.action(QUESTION, "saveQuestionAnswer", r -> {
			String uid = r.userId();
			JsonElement arr = r.params.get("answers");
			if (arr == null || !arr.isJsonArray())
				throw new Fail(8769, "问卷务必填写完整，请检查后再提交");
			JsonObject got = new JsonObject();
			for (JsonElement e : arr.getAsJsonArray()) {
				JsonObject a = e.getAsJsonObject();
				String id = Request.text(a.get("questionid")), v = Request.text(a.get("answer"));
				if (id == null || !id.matches("\\d+") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > 20)
					throw new Fail(400, "问题编号错误：" + id);
				got.addProperty(String.valueOf(Integer.parseInt(id)), v == null ? "" : v.trim());
			}
			List<String> missing = new ArrayList<>();
			for (String id : REQUIRED)
				if (blank(got, id))
					missing.add(id);
			for (String id : new String[] { "9", "15", "16" })
				if (got.has(id) && blank(got, id))
					missing.add(id);
			if ("0".equals(text(got, "19")) && blank(got, "20"))
				missing.add("20");
			if (!missing.isEmpty())
				throw new Fail(8769, "问卷务必填写完整，请检查后再提交（未填写第" + String.join("、", missing) + "题）");
			got.addProperty("savetime", AccountApi.now());
			st.seed("questionAnswers").add(uid, got);
			return null;
		});
		s.action(DISEASE, "RiskAssessment", r -> {
			List<JsonObject> results = results(st, r.userId());
			JsonObject regions = st.seed("bodyRegions");
			JsonArray out = new JsonArray();
			for (Map.Entry<String, JsonElement> reg : sorted(regions).entrySet()) {
				JsonArray fd = new JsonArray();
				for (JsonObject f : results)
					if (f.get("region").getAsString().equals(reg.getKey())) {
						JsonObject c = f.deepCopy();
						c.remove("region");
						fd.add(c);
					}
				JsonObject item = new JsonObject();
				item.addProperty("FDicItemId", Integer.parseInt(reg.getKey()));
				item.addProperty("FDicItemName", reg.getValue().getAsString());
				item.add("fd", fd);
				out.add(item);
			}
			return out;
		});
		s.action(DISEASE, "DiseaseDetails", r -> {
			String did = r.need("did", "缺少疾病编号");
			JsonObject f = null;
			for (JsonObject x : results(st, r.userId()))
				if (x.get("did").getAsString().equals(did))
					f = x;
			if (f == null)
				throw new Fail(3102, "没有该疾病的检测结果");
			JsonObject d = st.seed("diseases").getAsJsonObject(did);
			JsonArray pop = d.getAsJsonArray("population");
			JsonObject o = new JsonObject();
			o.addProperty("did", did);
			o.addProperty("frr", f.get("frr").getAsString());
			o.addProperty("fra", f.get("fra").getAsString());
			o.addProperty("smallstandard", pop.get(0).getAsString());
			o.addProperty("standard", pop.get(1).getAsString());
			o.addProperty("bigstandard", pop.get(2).getAsString());
			JsonObject disease = new JsonObject();
			for (String k : new String[] { "fdname", "illnessrisk", "lifetimerisk", "bigfrr", "smallfrr", "standard",
					"ddescription", "protect" })
				disease.addProperty(k, text(d, k));
			String frr = f.get("frr").getAsString();
			disease.addProperty("riskdescription", (POSITIVE.equals(frr) ? "检测到致病突变，结果为阳性。"
					: "您的相对遗传风险是普通人群的" + frr + "倍，属于" + typeName(f.get("type").getAsString()) + "。")
					+ text(d, "riskdescription"));
			o.add("disease", disease);
			return o;
		});
		s.action(DISEASE, "getMyHighRiskDisease", r -> {
			String uid = r.userId();
			JsonArray list = new JsonArray();
			try {
				for (JsonObject f : results(st, uid))
					if ("2".equals(f.get("type").getAsString())) {
						JsonObject o = new JsonObject();
						o.addProperty("name", f.get("fdname").getAsString());
						list.add(o);
					}
			} catch (Fail noResults) {
				// no gene results yet: no high-risk diseases either
			}
			if (list.size() == 0)
				throw new Fail(8769, "暂无高风险疾病");
			JsonObject o = new JsonObject();
			o.add("list", list);
			return o;
		});
		// Each user's gene report (UserInfo.url = "/files/<name>.pdf") is a PDF made from their results.
		for (Map.Entry<String, JsonElement> e : st.users().entrySet()) {
			JsonObject u = e.getValue().getAsJsonObject();
			String url = text(u, "url");
			if (!url.startsWith("/files/"))
				continue;
			List<String> lines = new ArrayList<>();
			lines.add("受检人：" + text(u, "FName") + "    手机号：" + text(u, "FPhoneNo"));
			try {
				for (JsonObject f : results(st, e.getKey())) {
					String frr = f.get("frr").getAsString();
					lines.add(f.get("fdname").getAsString() + "：" + typeName(f.get("type").getAsString())
							+ (POSITIVE.equals(frr) ? "（阳性）" : "（相对风险 " + frr + "）"));
				}
			} catch (Fail f) {
				lines.add(f.getMessage());
			}
			st.putFile(url.substring("/files/".length()), Pdf.make("基因检测报告", lines), "application/pdf");
		}
	}

	/** The user's gene results joined with the disease catalogue, as FdBean (plus "region"). */
	static List<JsonObject> results(Store st, String uid) throws Fail {
		JsonObject res = st.seed("geneResults").getAsJsonObject(uid);
		if (res == null || res.size() == 0)
			throw new Fail(3101, "您的基因检测结果尚未生成");
		JsonObject diseases = st.seed("diseases");
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<String, JsonElement> e : sorted(res).entrySet()) {
			JsonObject d = diseases.getAsJsonObject(e.getKey());
			if (d == null)
				continue;
			String frr = e.getValue().getAsString();
			JsonObject f = new JsonObject();
			f.addProperty("did", e.getKey());
			f.addProperty("fdname", text(d, "fdname"));
			f.addProperty("type", type(frr));
			f.addProperty("frr", frr);
			f.addProperty("smallfrr", text(d, "smallfrr"));
			f.addProperty("bigfrr", text(d, "bigfrr"));
			f.addProperty("fra", fra(frr, text(d, "lifetimerisk")));
			f.addProperty("lifetimerisk", text(d, "lifetimerisk"));
			f.addProperty("ddescription", text(d, "ddescription"));
			f.addProperty("region", d.get("region").getAsString());
			out.add(f);
		}
		return out;
	}

	/** Risk level from the relative risk: positive or ≥1.5 high ("2"), >1.0 medium ("1"), else low ("0"). */
	static String type(String frr) {
		if (POSITIVE.equals(frr))
			return "2";
		double v = Double.parseDouble(frr);
		return v >= 1.5 ? "2" : v > 1.0 ? "1" : "0";
	}

	private static String typeName(String type) {
		return "2".equals(type) ? "高风险" : "1".equals(type) ? "中风险" : "低风险";
	}

	/** The user's lifetime risk (%): the population's lifetime risk times the relative risk, at most 100. */
	static String fra(String frr, String lifetimerisk) {
		if (POSITIVE.equals(frr))
			return "100";
		double v = Math.min(100, Double.parseDouble(frr) * Double.parseDouble(lifetimerisk));
		return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static JsonObject boxOf(Store st, JsonObject u) {
		String id = text(u, "fboxid");
		JsonElement b = id.isEmpty() ? null : st.seed("reagentboxes").get(id);
		return b == null ? null : b.getAsJsonObject();
	}

	/** Tracking stage 1-5: bound; box received back; sample qualified; sequencing done; report done. */
	static int stage(JsonObject box) {
		int stage = 1;
		if (text(box, "freagentboxstate").matches("[123]")) {
			stage = 2;
			if ("2".equals(text(box, "fsamplestate"))) {
				stage = 3;
				String seq = text(box, "fgeneanalysisstatetime");
				if (!seq.isEmpty() && !"0".equals(seq)) {
					stage = 4;
					if ("0".equals(text(box, "fgenereportstate")))
						stage = 5;
				}
			}
		}
		return stage;
	}

	/** The box as ReagentboxBean: stored states plus the computed stage and questionnaire state. */
	private static JsonObject boxOut(Store st, JsonObject box) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "fboxid", "fuserid", "fqrcode", "freagentboxstate", "freagentboxstatetime",
				"fsamplestate", "fsamplereson", "fsamplestatetime", "fgeneanalysisstatetime", "fgenereportstate",
				"fgenereportstatetime" })
			o.addProperty(k, text(box, k));
		o.addProperty("boxtype", stage(box));
		JsonObject a = answers(st, text(box, "fuserid"));
		o.addProperty("fquestionnairestate", a.size() > 0 ? "1" : "0");
		o.addProperty("fquestionnairestatetime", text(a, "savetime"));
		return o;
	}

	private static JsonObject answers(Store st, String uid) {
		JsonElement a = st.seed("questionAnswers").get(uid);
		JsonObject o = a == null ? new JsonObject() : a.getAsJsonObject().deepCopy();
		return o;
	}

	/** "0|3|7|胃病" as the app's reload reads it: the non-empty parts, trimmed, joined by "|". */
	private static String readBack(String saved) {
		List<String> parts = new ArrayList<>();
		for (String p : saved.split("\\|"))
			if (!p.trim().isEmpty())
				parts.add(p.trim());
		return String.join("|", parts);
	}

	/** The entries with numeric keys, in numeric order (other keys, such as "savetime", left out). */
	private static JsonObject sorted(JsonObject o) {
		TreeMap<Integer, Map.Entry<String, JsonElement>> m = new TreeMap<>();
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (e.getKey().matches("\\d+"))
				m.put(Integer.parseInt(e.getKey()), e);
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> e : m.values())
			out.add(e.getKey(), e.getValue());
		return out;
	}

	private static boolean blank(JsonObject o, String k) {
		return text(o, k).isEmpty();
	}

	static String text(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
