// Stand-in for the app's health server: its in-memory state, seeded from every stubs/server/*.json
// (directory from system property "stubserver.dir", else stubs/server under the working directory).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
	/** Top-level keys of all seed files, merged; also holds the state the actions add. */
	private final JsonObject data = new JsonObject();
	/** phone → [code, expiry millis, used] of the last SMS code sent. */
	private final Map<String, Object[]> sms = new HashMap<>();
	/** captcha token → code drawn in its image. */
	private final Map<String, String> captchas = new HashMap<>();
	private String lastCaptcha;
	/** name → [bytes, content type] of the files served under /files/. */
	private final Map<String, Object[]> files = new HashMap<>();

	Store() {
		String dir = System.getProperty("stubserver.dir", "stubs/server");
		List<Path> seeds = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(dir), "*.json")) {
			for (Path p : ds)
				seeds.add(p);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: no seed directory " + Paths.get(dir).toAbsolutePath(), e);
		}
		seeds.sort(null);
		for (Path p : seeds) {
			try {
				JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : o.entrySet()) {
					JsonElement old = data.get(e.getKey());
					if (old != null && old.isJsonObject() && e.getValue().isJsonObject())
						for (Map.Entry<String, JsonElement> m : e.getValue().getAsJsonObject().entrySet())
							old.getAsJsonObject().add(m.getKey(), m.getValue());
					else
						data.add(e.getKey(), e.getValue());
				}
			} catch (IOException | RuntimeException e) {
				throw new IllegalStateException("stand-in server: bad seed file " + p, e);
			}
		}
	}

	/** Top-level key of the seeds (live, mutable); a missing key starts as an empty object. */
	public synchronized JsonObject seed(String key) {
		JsonElement e = data.get(key);
		if (e == null) {
			e = new JsonObject();
			data.add(key, e);
		}
		return e.getAsJsonObject();
	}

	/** Users keyed by their id ("FUserId" as text); each value holds the UserInfo fields plus "FPassword". */
	public synchronized JsonObject users() {
		return seed("users");
	}

	public synchronized JsonObject userById(String id) {
		if (id == null || id.isEmpty())
			return null;
		JsonElement u = users().get(id.trim());
		return u != null && u.isJsonObject() ? u.getAsJsonObject() : null;
	}

	public synchronized JsonObject userByPhone(String phone) {
		return findUser("FPhoneNo", phone);
	}

	public synchronized JsonObject userByToken(String token) {
		return findUser("token", token);
	}

	private JsonObject findUser(String field, String value) {
		if (value == null || value.isEmpty())
			return null;
		for (Map.Entry<String, JsonElement> e : users().entrySet()) {
			JsonElement v = e.getValue().getAsJsonObject().get(field);
			if (v != null && !v.isJsonNull() && value.trim().equals(v.getAsString()))
				return e.getValue().getAsJsonObject();
		}
		return null;
	}

	/** The next free numeric user id. */
	public synchronized int nextUserId() {
		int max = 0;
		for (String k : users().keySet())
			max = Math.max(max, Integer.parseInt(k));
		return max + 1;
	}

	public synchronized String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Keeps an SMS code for the phone, valid for the given minutes. */
	public synchronized void putSmsCode(String phone, String code, int minutes) {
		sms.put(phone, new Object[] { code, System.currentTimeMillis() + minutes * 60_000L, false });
	}

	/** The last SMS code sent to the phone (even if used or expired), or null. Test hook. */
	public synchronized String lastSmsCode(String phone) {
		Object[] c = sms.get(phone);
		return c == null ? null : (String) c[0];
	}

	/** Whether the code is the phone's last SMS code, unused and not expired. */
	public synchronized boolean smsCodeValid(String phone, String code) {
		Object[] c = sms.get(phone);
		return c != null && c[0].equals(code) && System.currentTimeMillis() < (Long) c[1] && !(Boolean) c[2];
	}

	/** Uses up the phone's SMS code (after a successful check). */
	public synchronized void useSmsCode(String phone) {
		Object[] c = sms.get(phone);
		if (c != null)
			c[2] = true;
	}

	public synchronized void putCaptcha(String token, String code) {
		captchas.put(token, code);
		lastCaptcha = code;
	}

	/** The code drawn in the captcha image made last, or null. Test hook. */
	public synchronized String lastCaptchaCode() {
		return lastCaptcha;
	}

	/** The code drawn in the captcha image returned under this token, or null. Test hook. */
	public synchronized String captchaCode(String token) {
		return captchas.get(token);
	}

	/** Keeps a file served at base + "/files/" + name. */
	public synchronized void putFile(String name, byte[] bytes, String contentType) {
		files.put(name, new Object[] { bytes, contentType });
	}

	/** [bytes, content type] of a stored file, or null. */
	public synchronized Object[] file(String name) {
		return files.get(name);
	}
}
