// Stand-in for the HeWeather x3 weather API (Global.WEATHER_ADDRESS, https://api.heweather.com in the
// real app): GET /x3/weather?city=..&key=.. answers "HeWeather data service 3.0" for a city held in
// seed-health.json "weather" (by Chinese name, with or without 市, or pinyin); the UV suggestion is
// worked out from the city's UV index. An unknown city or a missing key gets an error status with a
// non-2xx HTTP code, which is what the app treats as a failure (retry dialog).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public final class WeatherApi {
	static final String KEY = "HeWeather data service 3.0";

	private WeatherApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store;
		s.context("/x3/weather", ex -> {
			try {
				synchronized (st) {
					weather(ex, st);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				JawboneApi.text(ex, 500, "Internal Server Error");
			} finally {
				ex.close();
			}
		});
	}

	private static void weather(HttpExchange ex, Store st) throws IOException {
		if (!"/x3/weather".equals(ex.getRequestURI().getPath())) {
			JawboneApi.text(ex, 404, "Not Found");
			return;
		}
		Map<String, String> q = JawboneApi.form(ex.getRequestURI().getRawQuery());
		String key = q.get("key");
		if (key == null || key.trim().isEmpty()) {
			error(ex, 401, "invalid key");
			return;
		}
		String name = q.get("city") == null ? "" : q.get("city").trim();
		JsonObject cities = st.seed("weather").getAsJsonObject("cities");
		String found = null;
		for (Map.Entry<String, JsonElement> c : cities.entrySet()) {
			String pinyin = c.getValue().getAsJsonObject().get("pinyin").getAsString();
			if (!name.isEmpty() && (name.equals(c.getKey()) || name.equals(c.getKey() + "市") || name.equalsIgnoreCase(pinyin)))
				found = c.getKey();
		}
		System.out.println("[stubserver] GET /x3/weather city=" + name + (found == null ? " -> unknown city" : ""));
		if (found == null) {
			error(ex, 404, "unknown city");
			return;
		}
		JsonObject c = cities.getAsJsonObject(found);

		JsonObject w = new JsonObject();
		w.addProperty("status", "ok");

		JsonObject now = new JsonObject();
		now.addProperty("tmp", c.get("tmp").getAsString());
		now.addProperty("hum", c.get("hum").getAsString());
		JsonObject wind = new JsonObject();
		wind.addProperty("spd", c.get("spd").getAsString());
		now.add("wind", wind);
		w.add("now", now);

		// Smaller cities have no air-quality station: no "aqi" at all, as HeWeather did.
		if (c.has("aqi")) {
			JsonObject city = new JsonObject();
			city.addProperty("aqi", c.get("aqi").getAsString());
			JsonObject aqi = new JsonObject();
			aqi.add("city", city);
			w.add("aqi", aqi);
		}

		if (c.has("uvIndex")) {
			int index = c.get("uvIndex").getAsInt();
			JsonObject level = null;
			for (JsonElement e : st.seed("weather").getAsJsonArray("uvLevels")) {
				level = e.getAsJsonObject();
				if (index <= level.get("max").getAsInt())
					break;
			}
			JsonObject uv = new JsonObject();
			uv.addProperty("brf", level.get("brf").getAsString());
			uv.addProperty("txt", level.get("txt").getAsString());
			JsonObject sug = new JsonObject();
			sug.add("uv", uv);
			w.add("suggestion", sug);
		}

		JsonArray arr = new JsonArray();
		arr.add(w);
		JsonObject res = new JsonObject();
		res.add(KEY, arr);
		StubServer.sendJson(ex, 200, res);
	}

	private static void error(HttpExchange ex, int code, String status) throws IOException {
		JsonObject w = new JsonObject();
		w.addProperty("status", status);
		JsonArray arr = new JsonArray();
		arr.add(w);
		JsonObject res = new JsonObject();
		res.add(KEY, arr);
		StubServer.sendJson(ex, code, res);
	}
}
