// Stand-in for the app's health server: reference content — the gene science courses
// (/genes!request.action, each with a PDF it serves), the article topics (/letter!request.action)
// and the users' topic subscriptions and articles (/subscription!request.action). Seeded from
// seed.json ("genes", "topics", "articles", "subscriptions").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ContentApi {
	static final String GENES = "/genes!request.action";
	static final String LETTER = "/letter!request.action";
	static final String SUBSCRIPTION = "/subscription!request.action";

	static void register(StubServer s) {
		Store st = s.store;
		for (Map.Entry<String, JsonElement> e : st.seed("genes").entrySet()) {
			JsonObject g = e.getValue().getAsJsonObject();
			List<String> lines = new ArrayList<>();
			lines.add(LifeBookApi.text(g, "gdescribe"));
			if (g.has("lines"))
				for (JsonElement l : g.getAsJsonArray("lines"))
					lines.add(l.getAsString());
			st.putFile(courseFile(e.getKey()), Pdf.make(LifeBookApi.text(g, "fgname"), lines), "application/pdf");
		}
		s.action(GENES, "getByGenesList", r -> {
			JsonArray out = new JsonArray();
			for (String gid : ids(st.seed("genes"))) {
				JsonObject g = st.seed("genes").getAsJsonObject(gid);
				JsonObject o = new JsonObject();
				o.addProperty("gid", gid);
				o.addProperty("fgname", LifeBookApi.text(g, "fgname"));
				o.addProperty("gdescribe", LifeBookApi.text(g, "gdescribe"));
				o.addProperty("url", s.fileUrl(courseFile(gid)));
				out.add(o);
			}
			return out;
		});
		s.action(LETTER, "listByLetter", r -> {
			JsonObject topics = st.seed("topics");
			JsonArray list = new JsonArray();
			for (String id : ids(topics)) {
				JsonObject o = new JsonObject();
				o.addProperty("FDicItemId", id);
				o.addProperty("FDicItemName", topics.get(id).getAsString());
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("list", list);
			return o;
		});
		s.action(SUBSCRIPTION, "getList", r -> {
			JsonArray list = new JsonArray();
			for (String id : topicsOf(st, r.userId())) {
				JsonObject o = new JsonObject();
				o.addProperty("dtid", id);
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("list", list);
			return o;
		});
		s.action(SUBSCRIPTION, "update", r -> {
			String uid = r.userId();
			String dtid = r.str("dtid");
			Set<String> ids = new LinkedHashSet<>();
			if (dtid != null)
				for (String id : dtid.split(","))
					if (!id.trim().isEmpty()) {
						if (!st.seed("topics").has(id.trim()))
							throw new Fail(400, "资讯类别不存在：" + id.trim());
						ids.add(id.trim());
					}
			st.seed("subscriptions").addProperty(uid, String.join(",", ids));
			return null;
		});
		s.action(SUBSCRIPTION, "getLetterList", r -> {
			List<String> topics = topicsOf(st, r.userId());
			if (topics.isEmpty())
				return null;
			int page = positive(r.str("current_page"), 1, "current_page");
			int per = positive(r.str("count_per_page"), 10, "count_per_page");
			List<String> ids = new ArrayList<>();
			JsonObject articles = st.seed("articles");
			for (String id : ids(articles))
				if (topics.contains(LifeBookApi.text(articles.getAsJsonObject(id), "dtid")))
					ids.add(id);
			// newest first
			ids.sort(Comparator.comparing((String id) -> LifeBookApi.text(articles.getAsJsonObject(id), "createdate"))
					.thenComparingInt(Integer::parseInt).reversed());
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * per; i < Math.min(ids.size(), page * per); i++) {
				JsonObject a = articles.getAsJsonObject(ids.get(i)).deepCopy();
				a.addProperty("id", ids.get(i));
				list.add(a);
			}
			JsonObject o = new JsonObject();
			o.addProperty("page_count", (ids.size() + per - 1) / per);
			o.add("list", list);
			return o;
		});
	}

	private static String courseFile(String gid) {
		return "gene-course-" + gid + ".pdf";
	}

	/** The user's subscribed topic ids, in stored order. */
	private static List<String> topicsOf(Store st, String uid) {
		String v = LifeBookApi.text(st.seed("subscriptions"), uid);
		List<String> out = new ArrayList<>();
		for (String id : v.split(","))
			if (!id.trim().isEmpty())
				out.add(id.trim());
		return out;
	}

	/** The keys of an object keyed by numeric ids, in numeric order. */
	private static List<String> ids(JsonObject o) {
		String[] keys = o.keySet().toArray(new String[0]);
		Arrays.sort(keys, Comparator.comparingInt(Integer::parseInt));
		return Arrays.asList(keys);
	}

	private static int positive(String v, int dflt, String name) throws Fail {
		if (v == null || v.isEmpty())
			return dflt;
		try {
			int n = Integer.parseInt(v.trim());
			if (n < 1)
				throw new NumberFormatException();
			return n;
		} catch (NumberFormatException e) {
			throw new Fail(400, "分页参数错误：" + name);
		}
	}
}
